// Stand-in for Flutter's MethodCall (the engine is a host program that no registry here serves): a method
// name and its arguments, as the Dart side sent them.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public final class MethodCall {

    @NonNull
    public final String method;

    @Nullable
    public final Object arguments;

    public MethodCall(@NonNull String method, @Nullable Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under the key when the arguments are a map, null when there are none. */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T argument(@NonNull String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        // A JSONObject also throws here, where Flutter's MethodCall reads it with opt.
        throw new ClassCastException("arguments are not a map: " + arguments.getClass().getName());
    }

    @NonNull
    @Override
    public String toString() {
        return method + "(" + arguments + ")";
    }
}
