/*
 * Adapts the LoadingListener callback to the manager: every onFailed call passes its code and
 * message on to notifyFailure.
 */
package com.megvii.lv5;

/**
 * The private entry's fail callback: the failure goes to the host app's pre-detect callback.
 */
public class ActionEvent implements LoadingListener {
    public final LivenessCore manager;

    public ActionEvent(LivenessCore manager) {
        this.manager = manager;
    }

    @Override
    public void onFailed(String type, int code, String errorMessage) {
        manager.notifyFailure(code, errorMessage);
    }
}
