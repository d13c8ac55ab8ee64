/*
 * Runs requests on a cached thread pool and posts each outcome to the main looper. add performs
 * the call and sorts the outcome: an exception gives code -1 with null data, a status outside 200
 * to 299 gives that status and body, a null from parseNetworkResponse also gives the status and
 * body, and otherwise the parsed result is delivered unless the request was canceled. post wraps a
 * form request around a ResponseCallback so both branches reach it.
 */
package com.megvii.lv5;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evvemex.lv5.sdk.volley.Request;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's request queue: requests run on a background thread through NetworkClient and their
 * outcome is delivered on the main thread. A 2xx answer is parsed and delivered; any other
 * answer, an unreadable one or none at all goes to the request's failure listener.
 */
public class NetworkHelper {
    public static final NetworkHelper INSTANCE = new NetworkHelper();

    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static NetworkHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Form POST; the answer's text goes to callback.onResult, a failure to callback.onData with the
     * HTTP code and body (-1 and an empty body without an answer).
     */
    public void post(Context context, String url, Map<String, String> form, final ResponseCallback callback) {
        TextRequest request = new TextRequest(1, url, new StringResponseListener(this, callback), new RequestResult.FailureListener() {
            @Override
            public void onFailure(int code, byte[] data) {
                if (callback != null) {
                    callback.onData(code, data);
                }
            }
        });
        if (form != null) {
            // Form fields go into the request's params map; a null form sends no fields.
            request.params.putAll(form);
        }
        add(request);
    }

    public void add(final Request<?> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RawResponse response;
                try {
                    response = NetworkClient.getInstance().execute(request);
                } catch (Exception e) {
                    // An exception means no answer arrived, such as a timeout or an unreachable
                    // host.
                    LogUtil.info("NetworkHelper", request.url + ": " + e);
                    deliverError(request, -1, null);
                    return;
                }
                // For example 204 is delivered as success, while 404 or 500 goes to the failure
                // path with its body.
                if (response.statusCode < 200 || response.statusCode >= 300) {
                    deliverError(request, response.statusCode, response.data);
                    return;
                }
                final RequestResult<?> result = request.parseNetworkResponse(response);
                if (result == null) {
                    deliverError(request, response.statusCode, response.data);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The canceled flag is checked on the main thread just before delivery, so
                        // a cancel made while the response was being parsed still suppresses it.
                        if (!request.canceled) {
                            request.deliverResponse(result.result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Failures are posted to the main thread too, so listeners run there however the request ends.
     */
    public void deliverError(final Request<?> request, final int code, final byte[] data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.deliverError(code, data);
            }
        });
    }
}
