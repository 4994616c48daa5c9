// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: a client of the IM service of the app's server replacement, only the members this app calls.
package com.tencent.imsdk.v2;

import android.net.Uri;

import java.io.File;

/** Base of the message elements. Media stay where they were sent from: the local path is their address. */
public class V2TIMElem {
    final String path;

    V2TIMElem(String path) {
        this.path = path;
    }

    /** The IM service keeps no copy of media, so a media URL is its file URI while the file exists. */
    static void fileUrl(String path, V2TIMValueCallback<String> callback) {
        if (path != null && new File(path).isFile()) {
            V2TIMManager.success(callback, Uri.fromFile(new File(path)).toString());
        } else {
            V2TIMManager.error(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "file not found: " + path);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{path=" + path + "}";
    }
}
