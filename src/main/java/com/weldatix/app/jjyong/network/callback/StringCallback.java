/*
 * Abstract receiver for the results of RequestCall.execute; that caller always passes 0 as id, so
 * id carries no information there.
 */
package com.weldatix.app.jjyong.network.callback;

import okhttp3.Call;

/**
 * Result of a request made through OkHttp. Both methods run on the main thread: onResponse with
 * the body of a 2xx reply, onError on a network failure or any other status.
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
