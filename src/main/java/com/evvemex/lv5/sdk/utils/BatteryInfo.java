/*
 * Three ints set once in the constructor, with no getters or setters; a temperature of 312 means
 * 31.2 degrees.
 */
package com.evvemex.lv5.sdk.utils;

import java.io.Serializable;

/**
 * Battery level (percent), temperature (tenths of a degree) and charging state at assembly time.
 */
public class BatteryInfo implements Serializable {
    private int level;
    private int temperature;
    private int charging;

    public BatteryInfo(int level, int temperature, int charging) {
        this.level = level;
        this.temperature = temperature;
        this.charging = charging;
    }
}
