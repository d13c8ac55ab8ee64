// Stand-in for Flutter's ActivityAware interface (the engine is a host program that no registry here serves).
package io.flutter.embedding.engine.plugins.activity;

import androidx.annotation.NonNull;

/**
 * Lacks Flutter's config-change detach and reattach methods.
 */
public interface ActivityAware {

    void onAttachedToActivity(@NonNull ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
