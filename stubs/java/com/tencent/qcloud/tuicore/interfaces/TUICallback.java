// Stand-in for Tencent TUIKit TUICore (com.tencent.qcloud.tuicore), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuicore.interfaces;

public interface TUICallback {
    void onSuccess();

    void onError(int errorCode, String errorMessage);
}
