/*
 * Holds one posture value for the whole process.
 */
package com.megvii.lv5;

import com.evvemex.lv5.sdk.utils.PhoneFoldState;

/**
 * The fold posture of the phone; Normal unless a posture is reported.
 */
public class FoldStateMonitor {
    public static final FoldStateMonitor INSTANCE = new FoldStateMonitor();

    /**
     * volatile, so a posture written on one thread is seen by readers on others.
     */
    public volatile PhoneFoldState foldState = PhoneFoldState.Normal;

    public static FoldStateMonitor getInstance() {
        return INSTANCE;
    }
}
