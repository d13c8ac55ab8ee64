// Stand-in for Flutter's DartExecutor (the engine is a host program that no registry here serves). There is
// no Dart VM: whoever plays Dart (a test, the start command) calls send(channel, method, arguments) to reach
// the handler native code registered on that channel and reads the Reply it gets back, and reads
// getInvocations() for the calls native code made towards Dart (answering them if a result is awaited).
// Call from the main thread, where Flutter delivers platform messages.
package io.flutter.embedding.engine.dart;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.Reply;

public class DartExecutor {

    private final Map<String, BinaryMessenger.BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private final List<Invocation> invocations = new CopyOnWriteArrayList<>();

    private final BinaryMessenger binaryMessenger = new BinaryMessenger() {
        @Override
        public void send(@NonNull String channel, @Nullable Object message, @Nullable BinaryReply callback) {
            MethodCall call = (MethodCall) message;
            invocations.add(new Invocation(channel, call.method, call.arguments, callback));
        }

        @Override
        public void setMessageHandler(@NonNull String channel, @Nullable BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    };

    @NonNull
    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }

    /**
     * Plays Dart calling a method on a channel. The Reply stays pending until native code answers; a
     * channel with no handler answers notImplemented. Maps and lists in the arguments arrive as HashMap and
     * ArrayList copies, as Flutter's codec decodes them.
     */
    @NonNull
    public Reply send(@NonNull String channel, @NonNull String method, @Nullable Object arguments) {
        Reply pending = new Reply();
        BinaryMessenger.BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            pending.complete(null);
        } else {
            handler.onMessage(new MethodCall(method, decoded(arguments)), reply -> pending.complete((Reply) reply));
        }
        return pending;
    }

    /** The calls native code made towards Dart, oldest first. */
    @NonNull
    public List<Invocation> getInvocations() {
        return invocations;
    }

    private static Object decoded(Object value) {
        if (value instanceof Map) {
            Map<Object, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put(entry.getKey(), decoded(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) {
                copy.add(decoded(item));
            }
            return copy;
        }
        // Other values pass through unchanged. Flutter's StandardMessageCodec turns a Float into a
        // Double and rejects an object it cannot encode with IllegalArgumentException.
        return value;
    }

    /** A method call native code made towards Dart; Dart answers it through success, error or notImplemented. */
    public static final class Invocation {

        private final String channel;
        private final String method;
        private final Object arguments;
        private final BinaryMessenger.BinaryReply callback;

        Invocation(String channel, String method, Object arguments, BinaryMessenger.BinaryReply callback) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
            this.callback = callback;
        }

        @NonNull
        public String getChannel() {
            return channel;
        }

        @NonNull
        public String getMethod() {
            return method;
        }

        @Nullable
        public Object getArguments() {
            return arguments;
        }

        public void success(@Nullable Object result) {
            answer(Reply.success(decoded(result)));
        }

        public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {
            // The error details are passed on unchanged rather than copied as success results are,
            // while Flutter's codec decodes the details too.
            answer(Reply.error(errorCode, errorMessage, errorDetails));
        }

        public void notImplemented() {
            answer(null);
        }

        /** Native code that passed no result gets no answer, as in Flutter. */
        private void answer(Reply reply) {
            if (callback != null) {
                callback.reply(reply);
            }
        }

        @NonNull
        @Override
        public String toString() {
            return channel + ": " + method + "(" + arguments + ")";
        }
    }
}
