/*
 * Routes the config request to the host app. The request goes through the holder's configCallback,
 * wrapped in a FinishCallbackAdapter that ties the answer to the holder and the listener.
 */
package com.megvii.lv5;

/**
 * Carries the engine's config request through the host app's GetConfigCallback; the app's answer
 * comes back to the engine. Without a callback the request fails with an empty answer.
 */
public class ConfigResultEvent {
    public final LivenessCore manager;
    public final ConfigHolderFacade holder;

    public ConfigResultEvent(LivenessCore manager, ConfigHolderFacade holder) {
        this.manager = manager;
        this.holder = holder;
    }

    public void requestConfig(String body, RequestFinishListener listener) {
        // The holder and its callback are both checked, since either can be absent.
        if (holder != null && holder.configCallback != null) {
            holder.configCallback.onGetConfig(body, new FinishCallbackAdapter(holder, listener));
        } else {
            // Without a callback, the listener finishes at once on the caller's thread with an
            // empty string.
            listener.onFinish("");
        }
    }
}
