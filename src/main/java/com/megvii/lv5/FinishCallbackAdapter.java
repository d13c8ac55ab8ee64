package com.megvii.lv5;

import com.megvii.lv5.sdk.listener.MegliveRequestFinishCallback;

/**
 * Adapts MegliveRequestFinishCallback to RequestFinishListener. The ConfigHolderFacade argument is
 * not kept.
 */
public class FinishCallbackAdapter implements MegliveRequestFinishCallback {
    public final RequestFinishListener delegate;

    public FinishCallbackAdapter(ConfigHolderFacade facade, RequestFinishListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onFinish(String data) {
        // With a null delegate, onFinish does nothing.
        if (this.delegate != null) {
            this.delegate.onFinish(data);
        }

    }
}
