package com.megvii.lv5;

import org.json.JSONObject;

public class JsonResponseListener implements HttpResult.SuccessListener {
    public final ResponseCallback callback;

    public JsonResponseListener(NetworkClient client, ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object json) {
        // Success values must be JSONObject. The text is logged, then passed as a string to a
        // non-null callback.
        JSONObject response = (JSONObject) json;
        LogUtil.log("response Suc", response.toString());
        if (this.callback != null) {
            this.callback.onResult(response.toString());
        }

    }
}
