/*
 * Start callback for the private entry. Once the pre-detect step returns its type, the detection
 * screen opens.
 */
package com.megvii.lv5;

import android.content.Context;

import com.evvemex.lv5.sdk.manager.FaceLiveDetectPrivateConfig;
import com.evvemex.lv5.sdk.utils.FailedType;

/**
 * The private entry's start callback: the host app hears that the pre-detect step passed, and
 * the screen of the chosen type opens with the private manager as its result manager.
 */
public class ResultEvent implements ResultListener {
    public final LivenessCore manager;
    public final Context context;
    public final FaceLiveDetectPrivateConfig config;

    public ResultEvent(LivenessCore manager, Context context, FaceLiveDetectPrivateConfig config) {
        this.manager = manager;
        this.context = context;
        this.config = config;
    }

    @Override
    public void onResult(String bizToken, LivenessTypeResult rawResult) {
        FailedType finish = FailedType.LIVENESS_FINISH;
        // The finish code goes through notifyFailure before the screen starts, so the host hears
        // it first.
        manager.notifyFailure(finish.getOutsideCode(), finish.getMessage());
        // The screen is started from the application context, with the type's index, a null third
        // argument and the private config.
        LivenessManager.startLivenessActivity(context.getApplicationContext(), rawResult.type.getIndex(), null, config);
    }
}
