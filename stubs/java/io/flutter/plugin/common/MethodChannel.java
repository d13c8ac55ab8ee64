// Stand-in for Flutter's MethodChannel (the engine is a host program that no registry here serves): method
// calls travel as MethodCall objects and answers as Reply objects over the BinaryMessenger.
package io.flutter.plugin.common;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MethodChannel {

    private static final String TAG = "MethodChannel";

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(@NonNull BinaryMessenger messenger, @NonNull String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(@NonNull String method, @Nullable Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** Calls the method on the Dart side; the callback, if any, gets Dart's answer. */
    public void invokeMethod(@NonNull String method, @Nullable Object arguments, @Nullable Result callback) {
        messenger.send(name, new MethodCall(method, arguments),
                callback == null ? null : reply -> {
                    Reply outcome = new Reply();
                    outcome.complete((Reply) reply);
                    // An exception from the callback reaches the side answering the call, whereas
                    // Flutter's channel catches and logs it.
                    outcome.deliverTo(callback);
                });
    }

    public void setMethodCallHandler(@Nullable MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            try {
                handler.onMethodCall((MethodCall) message, new Result() {
                    @Override
                    public void success(@Nullable Object result) {
                        reply.reply(Reply.success(result));
                    }

                    @Override
                    public void error(@NonNull String errorCode, @Nullable String errorMessage,
                                      @Nullable Object errorDetails) {
                        reply.reply(Reply.error(errorCode, errorMessage, errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        reply.reply(null);
                    }
                });
            } catch (RuntimeException e) {
                // As in Flutter, a handler that throws answers the call with an error.
                Log.e(TAG + "#" + name, "Failed to handle method call", e);
                // The stack trace goes in the error details here. Flutter sends null details and
                // puts the trace in the envelope's separate stacktrace field.
                reply.reply(Reply.error("error", e.getMessage(), Log.getStackTraceString(e)));
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(@NonNull MethodCall call, @NonNull Result result);
    }

    public interface Result {
        void success(@Nullable Object result);

        void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails);

        void notImplemented();
    }
}
