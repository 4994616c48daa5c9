// Stand-in for Tencent TUIKit TUICore (com.tencent.qcloud.tuicore), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;

/** Login of the UI kit: the IM login of the V2TIM stand-in (no app id or signature is checked). */
public class TUILogin {
    public static void login(Context context, int sdkAppId, String userId, String userSig, TUICallback callback) {
        V2TIMManager.getInstance().login(userId, userSig, forward(callback));
    }

    public static void logout(TUICallback callback) {
        V2TIMManager.getInstance().logout(forward(callback));
    }

    private static V2TIMCallback forward(TUICallback callback) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError(code, desc);
            }
        };
    }
}
