// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

public class VideoMessageBean extends TUIMessageBean {
    private String videoPath;

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        videoPath = v2TIMMessage.getVideoElem().getVideoPath();
    }

    @Override
    public String onGetDisplayString() {
        return "[视频]";
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void getVideoUrl(V2TIMValueCallback<String> callback) {
        getV2TIMMessage().getVideoElem().getVideoUrl(callback);
    }
}
