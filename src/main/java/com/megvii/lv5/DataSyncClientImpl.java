/*
 * Adapts DataSyncClient to the entry facade. The facade is kept in an Owner and cast back on every
 * sync.
 */
package com.megvii.lv5;

/**
 * Data sync through the entry facade that holds the app's MegLiveDataSyncCallback.
 */
public class DataSyncClientImpl implements DataSyncClient {

    public static class Owner {
        public final Object facade;

        public Owner(Object facade) {
            this.facade = facade;
        }
    }

    public final Owner owner;

    /**
     * The constructor takes only a LiveDetectFacade, so the cast in syncData holds for objects
     * built here.
     */
    public DataSyncClientImpl(LiveDetectFacade facade) {
        this.owner = new Owner(facade);
    }

    @Override
    public void syncData(String bizToken, int type, String data, SyncResponseCallback callback) {
        ((LiveDetectFacade) owner.facade).syncData(bizToken, type, data, callback);
    }
}
