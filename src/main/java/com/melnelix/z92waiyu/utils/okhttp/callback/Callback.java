package com.melnelix.z92waiyu.utils.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Result callback of an OkHttpUtils request. Every method runs on the main thread except
 * parseNetworkResponse, which runs on the network thread and turns the reply into T.
 */
public abstract class Callback<T> {

    /** Before the request is sent. */
    public void onBefore(Request request, int id) {
    }

    /** Upload or download progress: progress 0..1, current and total in bytes. */
    public void inProgress(float progress, long current, long total, int id) {
    }

    /** The request was cancelled (RequestCall.cancel or OkHttpUtils.cancelTag). */
    public void onCancel(Call call, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
