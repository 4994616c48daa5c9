// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: a client of the IM service of the app's server replacement, only the members this app calls.
package com.tencent.imsdk.v2;

public class V2TIMImageElem extends V2TIMElem {
    V2TIMImageElem(String path) {
        super(path);
    }

    public String getPath() {
        return path;
    }
}
