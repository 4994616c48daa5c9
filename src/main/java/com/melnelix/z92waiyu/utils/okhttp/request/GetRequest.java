/*
 * Builds a GET request with no body: buildRequestBody returns null, and buildRequest finishes the
 * superclass's builder, forcing a network fetch when isNoCache is set.
 */
package com.melnelix.z92waiyu.utils.okhttp.request;

import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.RequestBody;

public class GetRequest extends OkHttpRequest {

    private boolean isNoCache;

    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id
            , boolean isNoCache) {
        super(url, tag, params, headers, id);
        this.isNoCache=isNoCache;
    }

    @Override
    public Request buildRequest(RequestBody requestBody) {
        Request.Builder builder = this.builder.get();
        // FORCE_NETWORK makes OkHttp skip the response cache and go to the server; without the
        // flag the builder's own cache settings stand.
        if (isNoCache){
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        return builder.build();
    }

    @Override
    public RequestBody buildRequestBody() {
        return null;
    }

}
