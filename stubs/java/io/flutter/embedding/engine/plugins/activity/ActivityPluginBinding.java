// Stand-in for Flutter's ActivityPluginBinding (the engine is a host program that no registry here serves):
// the activity the engine is attached to, and the plug-ins' listeners for its results.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.common.PluginRegistry;

public final class ActivityPluginBinding {

    private final Activity activity;
    private final List<PluginRegistry.ActivityResultListener> activityResultListeners =
            new CopyOnWriteArrayList<>();

    public ActivityPluginBinding(@NonNull Activity activity) {
        this.activity = activity;
    }

    @NonNull
    public Activity getActivity() {
        return activity;
    }

    public void addActivityResultListener(@NonNull PluginRegistry.ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    public void removeActivityResultListener(@NonNull PluginRegistry.ActivityResultListener listener) {
        activityResultListeners.remove(listener);
    }

    /** Offers the result to each listener until one handles it. */
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Stops at the first listener that handles the result, whereas Flutter offers it to every
        // listener and returns whether any handled it.
        for (PluginRegistry.ActivityResultListener listener : activityResultListeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }
}
