/*
 * Generic prompt page whose layout the caller chooses. The static starters put the layout id,
 * title and optional content into the intent. getLayoutId reads the id back, and initView fills
 * whichever of tv_title, tv_content and iv_back the layout contains. Each of those views may be
 * missing, so each is null-checked before use.
 */
package com.melnelix.z92waiyu.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.melnelix.z92waiyu.R;

/**
 * 说明页：显示调用方给的布局，标题写入 tv_title，内容(可选)写入 tv_content，iv_back 返回
 */
public class BasePromptActivity extends BaseWhiteStatusActivity {

    public static void start(Context context, @LayoutRes int layoutId, String title) {
        // Passes null content, and initView then leaves tv_content with the layout's own text.
        startWithContent(context, layoutId, title, null);
    }

    public static void startWithContent(Context context, @LayoutRes int layoutId, String title, String content) {
        Intent intent = new Intent(context, BasePromptActivity.class);
        intent.putExtra("layoutId", layoutId);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        // Starting an activity from a non-activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 when the extra is missing, for example when the page is started without these
        // starters.
        return getIntent().getIntExtra("layoutId", 0);
    }

    @Override
    protected void initView() {
        TextView titleView = findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(getIntent().getStringExtra("title"));
        }
        String content = getIntent().getStringExtra("content");
        TextView contentView = findViewById(R.id.tv_content);
        // A null content keeps whatever text the layout itself defines.
        if (contentView != null && content != null) {
            contentView.setText(content);
        }
        View backView = findViewById(R.id.iv_back);
        if (backView != null) {
            backView.setOnClickListener(v -> finish());
        }
    }
}
