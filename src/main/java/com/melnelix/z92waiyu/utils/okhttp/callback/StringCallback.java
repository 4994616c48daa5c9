/*
 * Reads the whole reply body into a string on the network thread.
 */
package com.melnelix.z92waiyu.utils.okhttp.callback;

import okhttp3.Response;

/**
 * Delivers the reply body as text.
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        // string() loads the full body into memory and decodes it with the charset from the
        // response headers, falling back to UTF-8.
        return response.body().string();
    }
}
