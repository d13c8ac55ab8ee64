package com.megvii.lv5.sdk.manager;

import com.evvemex.lv5.sdk.manager.FaceLiveDetectConfig;

/**
 * The app's settings for one detection: the same fields as the SDK's FaceLiveDetectConfig, into which
 * LiveDetectFacade copies each. Unset fields keep the defaults there: logo shown, volume suggestion 0.5,
 * vertical detect mode 2.
 */
public class MegLiveDetectConfig extends FaceLiveDetectConfig {
}
