package com.megvii.lv5;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * DEFAULT_CODE is always 0. The Date and formatter built below are discarded.
 */
public class TimeStamps {
    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
        new Date();
        new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
    }
}
