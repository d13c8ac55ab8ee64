/*
 * A holder class for the static ContextRef.
 */
package com.megvii.lv5;

import android.content.Context;

import com.evvemex.lv5.sdk.utils.FailedType;

/**
 * Process-wide references of the running detection.
 */
public class ErrorDispatcher {

    /**
     * The application context of the running detection.
     */
    public static class ContextRef {
        /**
         * The single shared instance. Its context field is written directly.
         */
        public static final ContextRef instance = new ContextRef();

        public Context context;

        /**
         * The private entry's pre-detect outcome (LIVENESS_FINISH when the config arrived), told to
         * its manager.
         */
        public void onFailed(FailedType type) {
            // Sends the type's outside code and message to LivenessCore's static manager. That
            // manager must be set before the call.
            LivenessCore.manager.notifyFailure(type.getOutsideCode(), type.getMessage());
        }
    }
}
