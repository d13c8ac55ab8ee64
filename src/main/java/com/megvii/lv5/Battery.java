/*
 * One shared instance reads the sticky battery broadcast on every call and caches the last level
 * and charging flag, so isRisky can judge them without a context.
 */
package com.megvii.lv5;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Battery state read from the sticky ACTION_BATTERY_CHANGED broadcast. With no broadcast the
 * level is 100, the temperature 0 and charging 0.
 */
public class Battery {
    public static final Battery INSTANCE = new Battery();

    /**
     * These start values keep isRisky false until level and charging have been read.
     */
    public int lastLevel = 100;
    public int lastCharging = 0;

    public static Battery instance() {
        return INSTANCE;
    }

    public Intent status(Context context) {
        try {
            // A null receiver registers nothing and returns only the last sticky battery intent,
            // which may be null.
            return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Level in percent.
     */
    public int level(Context context) {
        Intent intent = status(context);
        if (intent != null) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (level >= 0 && scale > 0) {
                // Scaled to percent, so level 45 of scale 50 gives 90; missing or bad extras keep
                // the previous value.
                lastLevel = level * 100 / scale;
            }
        }
        return lastLevel;
    }

    /**
     * Temperature in tenths of a degree Celsius.
     */
    public int temperature(Context context) {
        Intent intent = status(context);
        return intent == null ? 0 : intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
    }

    /**
     * 1 while plugged in, else 0.
     */
    public int charging(Context context) {
        Intent intent = status(context);
        // EXTRA_PLUGGED is 0 on battery power, and a missing intent also counts as not charging.
        lastCharging = intent != null && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0 ? 1 : 0;
        return lastCharging;
    }

    /**
     * Risky when the last reading was low (15% or less) and not charging; also updates
     * BatteryHelper.isLowPower.
     */
    public boolean isRisky() {
        // At 15% unplugged the state is risky; at 15% plugged in, or 16% unplugged, it is not.
        BatteryHelper.isLowPower = lastLevel <= 15 && lastCharging == 0;
        return BatteryHelper.isLowPower;
    }
}
