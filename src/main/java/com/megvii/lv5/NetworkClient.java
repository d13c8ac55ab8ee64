/*
 * Executes the SDK's Request objects synchronously with one shared OkHttpClient: headers are
 * copied, method code 1 sends the request body as a POST, and any other code is sent as OkHttp's
 * default GET. The status, body bytes and headers come back as a RawResponse whatever the status,
 * so status checks are left to the caller.
 */
package com.megvii.lv5;

import com.evvemex.lv5.sdk.volley.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a Request over HTTP (OkHttp) and returns the raw answer; IOException when no answer came.
 */
public class NetworkClient {
    public static final NetworkClient INSTANCE = new NetworkClient();

    public final OkHttpClient client = new OkHttpClient();

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    public RawResponse execute(Request<?> request) throws IOException {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.url);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (request.method == 1) {
            byte[] body = request.getBody();
            // A null body is sent as an empty one, since OkHttp's post needs a body.
            builder.post(RequestBody.create(body == null ? new byte[0] : body, MediaType.parse(request.getBodyContentType())));
        }
        // A per-call client derived from the shared one applies this request's timeout while
        // sharing its connection pool; callTimeout covers the whole call, from connecting to
        // reading the body.
        OkHttpClient timed = client.newBuilder().callTimeout(request.timeoutMs, TimeUnit.MILLISECONDS).build();
        // try-with-resources closes the response once the body has been read.
        try (Response response = timed.newCall(builder.build()).execute()) {
            Map<String, String> headers = new HashMap<>();
            for (String name : response.headers().names()) {
                // A header repeated in the answer keeps only the last value, the one
                // response.header returns.
                headers.put(name, response.header(name));
            }
            byte[] data = response.body() == null ? new byte[0] : response.body().bytes();
            return new RawResponse(response.code(), data, headers);
        }
    }
}
