/*
 * Web page that, when its extra says so, opens IndexActivity as it closes. The start method stores
 * the backToIndex flag, and finish reads it back from the intent.
 */
package com.melnelix.z92waiyu.base;

import android.content.Context;
import android.content.Intent;

import com.melnelix.z92waiyu.IndexActivity;

/**
 * 网页页面，可以指定关闭时回到首页（从开屏广告打开时下面没有其它页面）
 */
public class Html5Activity2 extends Html5Activity {

    public static void start(Context context, String url, String title, boolean backToIndex) {
        Intent intent = createIntent(context, Html5Activity2.class, url, title);
        intent.putExtra("backToIndex", backToIndex);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        // IndexActivity is started before super.finish(), so the user lands on the home page
        // instead of leaving the app.
        if (getIntent().getBooleanExtra("backToIndex", false)) {
            startActivity(new Intent(this, IndexActivity.class));
        }
        super.finish();
    }
}
