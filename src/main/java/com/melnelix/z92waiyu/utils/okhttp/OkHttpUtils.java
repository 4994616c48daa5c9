/*
 * Keeps one OkHttpClient and one main-looper Handler for the whole app. execute() builds the call,
 * posts onBefore, enqueues it, parses the reply on OkHttp's worker thread through
 * callback.parseNetworkResponse, and posts onResponse, onError or onCancel back to the main
 * thread. Cancellation works by request tag on the shared dispatcher.
 */
package com.melnelix.z92waiyu.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.melnelix.z92waiyu.utils.okhttp.callback.Callback;
import com.melnelix.z92waiyu.utils.okhttp.request.PostFormRequest;
import com.melnelix.z92waiyu.utils.okhttp.request.RequestCall;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The one OkHttpClient of the app and the main-thread handler that delivers every callback.
 * Requests go to HttpUtil.toServerUrl(url) (see OkHttpRequest).
 */
public class OkHttpUtils {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile OkHttpUtils mInstance;

    private final OkHttpClient mOkHttpClient;
    private final Handler mPostMainThread;

    private OkHttpUtils() {
        mOkHttpClient = new OkHttpClient();
        mPostMainThread = new Handler(Looper.getMainLooper());
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    /** Form POST: OkHttpUtils.post().url(url).addParams(k, v)....build().execute(callback). */
    public static PostFormRequest.Builder post() {
        return new PostFormRequest.Builder();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public Handler getPostMainThread() {
        return mPostMainThread;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(RequestCall requestCall, Callback callback) {
        // The id is read once and passed to every callback so one callback object can tell
        // requests apart.
        final int id = requestCall.getOkHttpRequest().getId();
        final Call call = requestCall.buildCall(callback);
        // Posted before enqueue, so on the FIFO main queue onBefore always runs before any result
        // posted for this call.
        mPostMainThread.post(() -> callback.onBefore(call.request(), id));
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResult(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx reply is turned into an IOException carrying the code and goes
                    // through the error path without parsing.
                    if (!response.isSuccessful()) {
                        sendFailResult(call, new IOException("request failed, response code is: " + response.code()), callback, id);
                        return;
                    }
                    // Parsing runs on the network thread; only the parsed result crosses to the
                    // main thread.
                    Object result = callback.parseNetworkResponse(response, id);
                    mPostMainThread.post(() -> callback.onResponse(result, id));
                } catch (Exception e) {
                    // An exception thrown while parsing, such as a failed file write, is reported
                    // through onError or onCancel.
                    sendFailResult(call, e, callback, id);
                } finally {
                    // The body is closed after parsing on every path, so parseNetworkResponse must
                    // finish reading before it returns.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void sendFailResult(Call call, Exception e, Callback<?> callback, int id) {
        mPostMainThread.post(() -> {
            // Cancellation is checked when the result is delivered, so a cancelled call reports
            // onCancel instead of onError.
            if (call.isCanceled()) {
                callback.onCancel(call, id);
            } else {
                callback.onError(call, e, id);
            }
        });
    }

    /** Cancels the queued and running requests sent with this tag. */
    public void cancelTag(Object tag) {
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            // Tags are compared with equals; a null tag cancels nothing.
            if (tag != null && tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag != null && tag.equals(call.request().tag())) call.cancel();
        }
    }

    public void cancelAllTask() {
        // Cancels every queued and running call of the shared client, whatever its tag.
        mOkHttpClient.dispatcher().cancelAll();
    }
}
