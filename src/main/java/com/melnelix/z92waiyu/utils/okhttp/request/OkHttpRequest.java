/*
 * Base for one HTTP request. The constructor stores the url, tag, params, headers and id, and
 * starts a per-instance Request.Builder with the server url, the tag and every header.
 * generateRequest asks the subclass for a body, lets the subclass wrap it for the callback, and
 * has the subclass finish the builder. build() hands the object to a RequestCall, which calls
 * generateRequest when it creates its call.
 */
package com.melnelix.z92waiyu.utils.okhttp.request;

import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.Callback;
import com.melnelix.z92waiyu.utils.okhttp.utils.Exceptions;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One request: url (sent to HttpUtil.toServerUrl), tag (for OkHttpUtils.cancelTag), form params,
 * headers and an id handed back to the callback. Subclasses build the body and the request.
 */
public abstract class OkHttpRequest {

    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int id;

    /**
     * Already holds url, tag and headers after construction; buildRequest in a subclass adds the
     * method and body to this same builder.
     */
    protected Request.Builder builder = new Request.Builder();

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        if (url == null) {
            // A null url goes to Exceptions.illegalArgument before HttpUtil.toServerUrl could be
            // given it.
            Exceptions.illegalArgument("url can not be null.");
        }
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
        builder.url(HttpUtil.toServerUrl(url)).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // addHeader appends rather than replaces, so these headers sit next to any the
                // builder already has.
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
    }

    public abstract RequestBody buildRequestBody();

    public abstract Request buildRequest(RequestBody requestBody);

    /** Lets a subclass report upload progress to the callback. */
    protected RequestBody wrapRequestBody(RequestBody requestBody, Callback<?> callback) {
        // The default passes the body through unchanged, so no progress is reported unless a
        // subclass overrides this.
        return requestBody;
    }

    public Request generateRequest(Callback<?> callback) {
        RequestBody requestBody = buildRequestBody();
        // Wrapping needs both a body and a callback; a null body goes to buildRequest as it is.
        if (requestBody != null && callback != null) {
            requestBody = wrapRequestBody(requestBody, callback);
        }
        return buildRequest(requestBody);
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    public int getId() {
        return id;
    }
}
