/*
 * Two static slots with no accessors or locking; each value stays until it is assigned again.
 */
package com.megvii.lv5;

import com.evvemex.lv5.sdk.safe.SafeConfigBean;

/**
 * The safety policy of the current run (NativeSafeDataUtil.decodeNative) and its FRAME_STACK
 * property, collected on the first camera frame. Both stay null when no policy was given.
 */
public class SafeConfigHolder {
    public static SafeConfigBean config;
    public static SafeConfigBean.PropertyBean frameStackProperty;
}
