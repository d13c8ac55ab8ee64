/*
 * Attaches the app's one Flutter plug-in to a given engine through the engine's plug-in registry,
 * which connects the plug-in to that engine's channels.
 */
package io.flutter.plugins;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plug-ins with the engine. FlutterActivity finds this class by its name,
 * io.flutter.plugins.GeneratedPluginRegistrant, and calls registerWith.
 */
@Keep
public final class GeneratedPluginRegistrant {
    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        try {
            // Adding the plug-in to the registry is what attaches it to the engine.
            flutterEngine.getPlugins().add(new com.example.flutter_contacts_service.FlutterContactsServicePlugin());
        } catch (Exception e) {
            // A plug-in that throws is logged and skipped, so the engine still comes up without
            // it.
            Log.e(TAG, "Error registering plugin flutter_contacts_service, com.example.flutter_contacts_service.FlutterContactsServicePlugin", e);
        }
    }
}
