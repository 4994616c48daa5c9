/*
 * Pairs an OkHttpRequest with an optional per-request timeout and the OkHttp Call made from it.
 * buildCall takes the shared client from OkHttpUtils and derives one with the timeout when needed.
 * It then generates the request with the callback and keeps the Call for cancel. execute hands
 * this object to OkHttpUtils, and cancel does nothing until buildCall has run.
 */
package com.melnelix.z92waiyu.utils.okhttp.request;

import com.melnelix.z92waiyu.utils.okhttp.OkHttpUtils;
import com.melnelix.z92waiyu.utils.okhttp.callback.Callback;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * A built request: execute(callback) sends it, cancel() stops it.
 */
public class RequestCall {

    private final OkHttpRequest okHttpRequest;
    /**
     * Zero or less keeps the shared client's own timeouts.
     */
    private long timeOut;
    private Call call;

    public RequestCall(OkHttpRequest okHttpRequest) {
        this.okHttpRequest = okHttpRequest;
    }

    /** Connect, read and write timeout of this request only, in milliseconds. */
    public RequestCall timeOut(long timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    public Call buildCall(Callback<?> callback) {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (timeOut > 0) {
            // The derived client changes only the three timeouts; the shared client itself is left
            // as it was.
            client = client.newBuilder()
                    .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                    .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeOut, TimeUnit.MILLISECONDS)
                    .build();
        }
        // Replaced on every buildCall, so cancel reaches only the latest call.
        call = client.newCall(okHttpRequest.generateRequest(callback));
        return call;
    }

    public void execute(Callback<?> callback) {
        OkHttpUtils.getInstance().execute(this, callback);
    }

    public Call getCall() {
        return call;
    }

    public OkHttpRequest getOkHttpRequest() {
        return okHttpRequest;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
