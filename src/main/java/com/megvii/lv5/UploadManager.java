/*
 * Builds a multipart request and hands it to the network queue, so upload returns before any
 * answer. The success listener parses result_code and sends either branch to the caller's
 * callback. Transport failures pass through unchanged, and a null callback makes the outcome
 * silent.
 */
package com.megvii.lv5;

import android.content.Context;

import org.json.JSONObject;

/**
 * Uploads a detection's delta to the liveness server: a multipart POST to
 * {host}/liveness/v5/upload with biz_token, upload_type (1 pass packet, 2 failure packet),
 * check_flag and the delta as the file meglive_data. An answer whose result_code is 1000 is a
 * success; any other answer, or none, is a failure with its HTTP code (-1 without an answer).
 */
public class UploadManager {
    public static final String UPLOAD_PATH = "/liveness/v5/upload";
    public static final UploadManager INSTANCE = new UploadManager();

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    /**
     * The failure report of a cancelled loading page: no check flag, the default timeout.
     */
    public void upload(Context context, String host, String bizToken, int type, byte[] delta, UploadCallback callback) {
        // checkFlag -1 and a 10 s timeout.
        upload(context, host, bizToken, type, delta, -1, 10, callback);
    }

    /**
     * timeout is in seconds.
     */
    public void upload(Context context, String host, String bizToken, int type, byte[] delta, int checkFlag,
                       int timeout, final UploadCallback callback) {
        // A host ending in "/" loses it, so the path does not get a double slash.
        String url = (host.endsWith("/") ? host.substring(0, host.length() - 1) : host) + UPLOAD_PATH;
        MultipartRequest request = new MultipartRequest(url, new RequestResult.SuccessListener<String>() {
            @Override
            public void onSuccess(String response) {
                int code;
                try {
                    // Unparseable JSON or a missing result_code both become -1, which is then
                    // reported as a failure.
                    code = new JSONObject(response).optInt("result_code", -1);
                } catch (Exception e) {
                    code = -1;
                }
                if (callback == null) {
                    return;
                }
                if (code == 1000) {
                    callback.onSuccess(response);
                } else {
                    // Such a failure is reported with 200, because an answer did arrive, along
                    // with the body's bytes.
                    callback.onFailure(200, response.getBytes());
                }
            }
        }, new RequestResult.FailureListener() {
            @Override
            public void onFailure(int code, byte[] data) {
                if (callback != null) {
                    callback.onFailure(code, data);
                }
            }
        });
        MultipartBody body = new MultipartBody();
        body.addText("biz_token", bizToken);
        body.addText("upload_type", String.valueOf(type));
        body.addText("check_flag", String.valueOf(checkFlag));
        // The field and the file name are both meglive_data, and the body is the raw delta.
        body.addFile("meglive_data", "meglive_data", delta);
        request.body = body;
        // The timeout is at least one second: 0 gives 1000 ms and 10 gives 10000 ms.
        request.timeoutMs = Math.max(timeout, 1) * 1000;
        NetworkHelper.getInstance().add(request);
    }
}
