// Stand-in for Flutter's FlutterActivity (the engine is a host program that no registry here serves): it
// shows no Dart UI. onCreate makes a FlutterEngine, attaches it to this activity and calls
// configureFlutterEngine, whose default registers the app's plug-ins through the app's
// io.flutter.plugins.GeneratedPluginRegistrant, found by that name as Flutter does; activity results go on
// to the plug-ins.
// Play the Dart side through getFlutterEngine().getDartExecutor().
package io.flutter.embedding.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Extends ComponentActivity, whereas Flutter's FlutterActivity extends android.app.Activity.
 */
public class FlutterActivity extends ComponentActivity {

    private static final String TAG = "FlutterActivity";

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        flutterEngine.getPlugins().attachToActivity(this);
        configureFlutterEngine(flutterEngine);
    }

    /** Registers the plug-ins of the app's io.flutter.plugins.GeneratedPluginRegistrant with the engine. */
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        String registrant = "io.flutter.plugins.GeneratedPluginRegistrant";
        try {
            Class.forName(registrant).getDeclaredMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (ClassNotFoundException e) {
            // A missing registrant is only a warning here, while Flutter logs every registration
            // failure as an error.
            Log.w(TAG, "Tried to automatically register plugins with FlutterEngine (" + flutterEngine
                    + ") but could not find or invoke the " + registrant + ".");
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Failed to register plugins through " + registrant, e);
        }
    }

    @Nullable
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (flutterEngine != null) {
            flutterEngine.getPlugins().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (flutterEngine != null) {
            flutterEngine.destroy();
            flutterEngine = null;
        }
        super.onDestroy();
    }
}
