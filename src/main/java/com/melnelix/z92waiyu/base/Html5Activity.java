/*
 * Starters for a web page whose loading is done in Html5Activity3. Each starter puts url and
 * title, plus any optional extras, into an intent built by createIntent. onCreate then applies the
 * textZoom extra after the parent has set up the page.
 */
package com.melnelix.z92waiyu.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 网页页面：打开链接(url)或显示一段 HTML(content)，页面实现见 Html5Activity3
 */
public class Html5Activity extends Html5Activity3 {

    /**
     * 打开网页
     */
    public static void start(Context context, String url, String title) {
        context.startActivity(createIntent(context, Html5Activity.class, url, title));
    }

    /**
     * 打开网页，文字放大到 textZoom(百分比)，左右留 margin(dp)
     */
    public static void startWithZoom(Context context, String url, String title, int textZoom, int margin) {
        Intent intent = createIntent(context, Html5Activity.class, url, title);
        intent.putExtra("textZoom", textZoom);
        intent.putExtra("margin", margin);
        context.startActivity(intent);
    }

    /**
     * 显示一段 HTML 内容，content 不为空时优先于 url
     */
    public static void startWithContent(Context context, String url, String content, String title) {
        Intent intent = createIntent(context, Html5Activity.class, url, title);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    /**
     * Package-private and parameterized by class, so subclasses such as Html5Activity2 reuse it
     * with their own class. It adds FLAG_ACTIVITY_NEW_TASK when the context is not an activity.
     */
    static Intent createIntent(Context context, Class<? extends Html5Activity> cls, String url, String title) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, and the > 0 check then keeps the default zoom. For example, 120
        // sets text to 120%.
        int textZoom = getIntent().getIntExtra("textZoom", 0);
        // Runs after super.onCreate so it acts on the page set up there. agentWeb may still be
        // null, hence the check.
        if (textZoom > 0 && agentWeb != null) {
            agentWeb.getAgentWebSettings().getWebSettings().setTextZoom(textZoom);
        }
    }
}
