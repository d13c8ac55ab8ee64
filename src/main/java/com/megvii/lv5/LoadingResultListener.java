package com.megvii.lv5;

import com.evvemex.lv5.sdk.loading.LoadingActivity;
import com.evvemex.lv5.sdk.manager.FaceLiveDetectPrivateConfig;
import com.evvemex.lv5.sdk.utils.FailedType;

public class LoadingResultListener implements ResultListener {

    public final LoadingActivity activity;
    // The private config the run started with, kept here: the page clears the static one when it is
    // destroyed, also when it is made again before the result.
    public final FaceLiveDetectPrivateConfig privateConfig = LoadingActivity.privateFaceConfig;

    public LoadingResultListener(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String bizToken, LivenessTypeResult rawResult) {
        LoadingActivity.runOnMainThread(activity);
        activity.finish();

        ErrorDispatcher.ContextRef.instance.onFailed(FailedType.LIVENESS_FINISH);
        LivenessManager.startLivenessActivity(
                activity.appContext,
                rawResult.type.getIndex(),
                null,
                privateConfig);
    }
}
