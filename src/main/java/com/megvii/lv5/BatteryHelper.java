/*
 * One shared flag, volatile so a value written on one thread reaches readers on other threads.
 */
package com.megvii.lv5;

/**
 * Low-power state of the device, refreshed by Battery.isRisky: a battery at 15% or less that is
 * not charging.
 */
public class BatteryHelper {
    public static volatile boolean isLowPower = false;
}
