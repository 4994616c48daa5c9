// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: a client of the IM service of the app's server replacement, only the members this app calls.
package com.tencent.imsdk.v2;

public class V2TIMFileElem extends V2TIMElem {
    private final String fileName;

    V2TIMFileElem(String path, String fileName) {
        super(path);
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public void getUrl(V2TIMValueCallback<String> callback) {
        fileUrl(path, callback);
    }

    @Override
    public String toString() {
        return "V2TIMFileElem{path=" + path + ", fileName=" + fileName + "}";
    }
}
