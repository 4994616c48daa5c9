// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;

public class SoundMessageBean extends TUIMessageBean {
    private int duration;

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        duration = v2TIMMessage.getSoundElem().getDuration();
    }

    @Override
    public String onGetDisplayString() {
        return "[语音] " + duration + "\"";
    }
}
