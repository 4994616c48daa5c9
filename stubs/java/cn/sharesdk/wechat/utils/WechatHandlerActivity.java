// Stand-in for ShareSDK (cn.sharesdk), not served: only the members this app calls.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity WeChat calls back into (the app's wxapi.WXEntryActivity). The WeChat app cannot be
 * reached here, so no message ever arrives: the activity closes at once, and the two callbacks are
 * hooks for subclasses.
 */
public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
