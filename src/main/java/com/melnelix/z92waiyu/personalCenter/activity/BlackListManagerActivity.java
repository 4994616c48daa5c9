/*
 * Shows a blacklist-management screen with two entries that open InteractiveBlackListActivity,
 * either in "blackList" or in "noLookDynamic" mode, plus a question area that pops up an
 * explanatory dialog. initView binds the views, appends an icon to the question area and registers
 * the activity itself as click listener on all three, so onClick dispatches purely by view id.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.GeneralUtils;

public class BlackListManagerActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    public LinearLayout blackListLayout;
    public LinearLayout noLookDynamicLayout;

    /**
     * Returns silently on a null context; no extras are put on the intent.
     */
    public static void start(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, BlackListManagerActivity.class);
        context.startActivity(intent);
    }
    @Override
    public int getLayoutId() {
        return 2131492899;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        blackListLayout = findViewById(R.id.black_list);
        noLookDynamicLayout = findViewById(R.id.no_look_dynamic);
        // Despite its name this is a RelativeLayout; the ImageView built in code below is appended
        // to it as its last child.
        RelativeLayout tv = findViewById(R.id.block_list_question);
        ImageView iv = new ImageView(BlackListManagerActivity.this);
        iv.setImageResource(2131558704);
        tv.addView(iv);
        TextView titleBlackLit = findViewById(R.id.title_back);
        titleBlackLit.setText("黑名单管理");
        tv.setOnClickListener(this);
        blackListLayout.setOnClickListener(this);
        noLookDynamicLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each of the three ids maps to one action; clicks from any other view match no case and
        // do nothing.
        switch (v.getId()) {
            case R.id.black_list:
                InteractiveBlackListActivity.start(BlackListManagerActivity.this, "blackList");
                break;
            case R.id.no_look_dynamic:
                InteractiveBlackListActivity.start(BlackListManagerActivity.this, "noLookDynamic");
                break;
            case R.id.block_list_question:
                // Passes an empty title, a message string resource and a single button label.
                GeneralUtils.showSingleDialog(BlackListManagerActivity.this, "", getString(2131755365), "我知道了");
                break;
        }
    }
}
