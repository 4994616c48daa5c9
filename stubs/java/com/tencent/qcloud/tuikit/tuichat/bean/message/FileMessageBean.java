// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.io.File;

public class FileMessageBean extends TUIMessageBean {
    public static final int MSG_STATUS_UN_DOWNLOAD = 4;
    public static final int MSG_STATUS_DOWNLOADED = 6;

    private String dataPath;
    private String fileName;

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        dataPath = v2TIMMessage.getFileElem().getPath();
        fileName = v2TIMMessage.getFileElem().getFileName();
    }

    @Override
    public String onGetDisplayString() {
        return "[文件]";
    }

    public String getDataPath() {
        return dataPath;
    }

    public String getFileName() {
        return fileName;
    }

    /** Downloaded while the file is at its local path. */
    public int getDownloadStatus() {
        return dataPath != null && new File(dataPath).isFile() ? MSG_STATUS_DOWNLOADED : MSG_STATUS_UN_DOWNLOAD;
    }

    public void getUrl(V2TIMValueCallback<String> callback) {
        getV2TIMMessage().getFileElem().getUrl(callback);
    }
}
