package com.megvii.lv5;

import com.megvii.lv5.sdk.listener.GetConfigCallback;
import com.megvii.lv5.sdk.manager.MegLiveDetectPrivateListener;

/**
 * Process-wide holder for the private detect listener and config callback, reached through
 * SingletonHolder.INSTANCE.
 */
public class ConfigHolderFacade implements ConfigRequester, PrivateDetectEntry {

    public static final class SingletonHolder {
        public static final ConfigHolderFacade INSTANCE = new ConfigHolderFacade();
    }

    public MegLiveDetectPrivateListener privateListener;
    public GetConfigCallback configCallback;
}
