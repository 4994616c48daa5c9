/*
 * Receives the message callbacks that ShareSDK's WechatHandlerActivity forwards from WeChat. A
 * non-null incoming message relaunches this app through its own launch intent. A shown message
 * whose media object is a WXAppExtendObject has its extInfo text displayed in a toast. Any other
 * message type is ignored.
 */
package com.melnelix.z92waiyu.wxapi;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.melnelix.z92waiyu.utils.ToastUtil;

public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null) {
            Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(iLaunchMyself);
        }
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        if (msg != null && msg.mediaObject instanceof WXAppExtendObject) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            ToastUtil.show(this, obj.extInfo);
        }
    }
}
