// Stand-in for Flutter's plug-in listener types (the engine is a host program that no registry here serves).
package io.flutter.plugin.common;

import android.content.Intent;

import androidx.annotation.Nullable;

/**
 * Holds only ActivityResultListener of Flutter's listener interfaces.
 */
public interface PluginRegistry {

    interface ActivityResultListener {
        /** True when the listener handled the result. */
        boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
    }
}
