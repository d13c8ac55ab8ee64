// Stand-in for Flutter's FlutterEngine (the engine is a host program that no registry here serves): no Dart
// VM and no renderer, only the DartExecutor's messenger and the plug-in registry.
package io.flutter.embedding.engine;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;

    public FlutterEngine(@NonNull Context context) {
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(
                context.getApplicationContext(), dartExecutor.getBinaryMessenger()));
    }

    @NonNull
    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    @NonNull
    public PluginRegistry getPlugins() {
        return plugins;
    }

    /**
     * Only removes the plug-ins. Flutter's destroy also detaches the Dart executor and shuts down
     * the native engine.
     */
    public void destroy() {
        plugins.removeAll();
    }
}
