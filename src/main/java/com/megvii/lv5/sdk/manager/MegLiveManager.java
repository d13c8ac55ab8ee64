/*
 * getInstance only casts the holder's instance, so it throws ClassCastException unless that
 * instance is a MegLiveManager.
 */
package com.megvii.lv5.sdk.manager;

import com.megvii.lv5.LiveDetectFacade;

/**
 * The public entry the app calls. It is the facade's single instance: startDetect is
 * LiveDetectFacade.startDetect.
 */
public class MegLiveManager extends LiveDetectFacade {

    public static MegLiveManager getInstance() {
        return (MegLiveManager) SingletonHolder.INSTANCE;
    }
}
