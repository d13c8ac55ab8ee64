// Stand-in for Flutter's binary messenger (the engine is a host program that no registry here serves):
// messages are passed as objects, with no binary codec. DartExecutor holds the one implementation and the
// side that plays Dart.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Lacks Flutter's task-queue overloads and the two-argument send that takes no reply.
 */
public interface BinaryMessenger {

    /** Sends a message towards Dart on the channel; the callback, if any, gets Dart's reply. */
    void send(@NonNull String channel, @Nullable Object message, @Nullable BinaryReply callback);

    /** Routes the messages Dart sends on the channel to the handler; null removes it. */
    void setMessageHandler(@NonNull String channel, @Nullable BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(@Nullable Object message, @NonNull BinaryReply reply);
    }

    interface BinaryReply {
        /** Submits the reply; null means that nothing answered the message. */
        void reply(@Nullable Object reply);
    }
}
