/*
 * Runs when the config request succeeds. It closes the pre-detect step and opens the liveness
 * screen.
 */
package com.megvii.lv5;

import android.content.Context;

import com.evvemex.lv5.sdk.utils.FailedType;
import com.megvii.lv5.sdk.manager.MegLiveDetectListener;

/**
 * The engine has the server's config: the app hears that the pre-detect step passed, and the
 * screen of the chosen liveness type opens with this session as its result manager.
 */
public class DetectStartCallback implements ResultListener {
    public final DetectSession session;
    public final Context context;

    public DetectStartCallback(DetectSession session, Context context) {
        this.session = session;
        this.context = context;
    }

    @Override
    public void onResult(String bizToken, LivenessTypeResult rawResult) {
        MegLiveDetectListener listener = session.listener();
        if (listener != null) {
            // LIVENESS_FINISH is sent as a success code: the pre-detect step has finished.
            listener.onPreDetectFinish(FailedType.LIVENESS_FINISH.getOutsideCode(), FailedType.LIVENESS_FINISH.getMessage());
        }
        // The result manager is set before the screen starts, so every outcome comes back to this
        // session.
        LiveDetectEngine.Holder.INSTANCE.resultManager = session;
        // The public entry never uses api-key mode, so the flag is reset in case a private start
        // left it set.
        DebugFlags.useApiKey = false;
        // The application context is used so the screen start does not depend on the caller's
        // context.
        LivenessManager.startLivenessActivity(context.getApplicationContext(), rawResult.type.getIndex(), session.config, null);
    }
}
