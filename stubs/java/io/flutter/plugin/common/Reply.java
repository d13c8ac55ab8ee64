// Stand-in part of Flutter's embedding (the engine is a host program that no registry here serves): the
// outcome of a method call, in place of the codec's success and error envelopes. The Dart side gets one
// from DartExecutor.send, pending until native code answers.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Reply {

    public enum Status { PENDING, SUCCESS, ERROR, NOT_IMPLEMENTED }

    private Status status = Status.PENDING;
    private Object result;
    private String errorCode;
    private String errorMessage;
    private Object errorDetails;

    public Reply() {
    }

    @NonNull
    public static Reply success(@Nullable Object result) {
        Reply reply = new Reply();
        reply.status = Status.SUCCESS;
        reply.result = result;
        return reply;
    }

    @NonNull
    public static Reply error(@NonNull String errorCode, @Nullable String errorMessage,
                              @Nullable Object errorDetails) {
        Reply reply = new Reply();
        reply.status = Status.ERROR;
        reply.errorCode = errorCode;
        reply.errorMessage = errorMessage;
        reply.errorDetails = errorDetails;
        return reply;
    }

    /** Takes over the outcome of an envelope; null is the empty reply of a method nothing implements. */
    public synchronized void complete(@Nullable Reply envelope) {
        if (status != Status.PENDING) {
            throw new IllegalStateException("Reply already submitted");
        }
        if (envelope == null) {
            status = Status.NOT_IMPLEMENTED;
            return;
        }
        status = envelope.status;
        result = envelope.result;
        errorCode = envelope.errorCode;
        errorMessage = envelope.errorMessage;
        errorDetails = envelope.errorDetails;
    }

    /** Hands the outcome to a native caller's result. */
    void deliverTo(@NonNull MethodChannel.Result callback) {
        switch (getStatus()) {
            case SUCCESS:
                callback.success(result);
                break;
            case ERROR:
                callback.error(errorCode, errorMessage, errorDetails);
                break;
            default:
                callback.notImplemented();
        }
    }

    @NonNull
    public synchronized Status getStatus() {
        return status;
    }

    public boolean isDone() {
        return getStatus() != Status.PENDING;
    }

    @Nullable
    public synchronized Object getResult() {
        return result;
    }

    @Nullable
    public synchronized String getErrorCode() {
        return errorCode;
    }

    @Nullable
    public synchronized String getErrorMessage() {
        return errorMessage;
    }

    @Nullable
    public synchronized Object getErrorDetails() {
        return errorDetails;
    }

    @NonNull
    @Override
    public synchronized String toString() {
        switch (status) {
            case SUCCESS:
                return "success(" + result + ")";
            case ERROR:
                return "error(" + errorCode + ", " + errorMessage + ", " + errorDetails + ")";
            case NOT_IMPLEMENTED:
                return "notImplemented";
            default:
                return "pending";
        }
    }
}
