/*
 * Shows three contact entries; long-pressing any of them copies its displayed text to the
 * clipboard and shows a confirmation toast. initViews binds the three TextViews, and setListener,
 * called from afterInitView, attaches the activity as their long-click listener, so it relies on
 * those fields already being bound.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.ToastUtil;

/**
 * 联系客服
 */
public class ContactServiceActivity extends BaseWhiteStatusActivity implements View.OnLongClickListener {
    public TextView contactItemOne;
    public TextView contactItemTwo;
    public TextView contactItemThree;

    public final void initViews() {
        contactItemOne = findViewById(R.id.contact_item_one);
        contactItemTwo = findViewById(R.id.contact_item_two);
        contactItemThree = findViewById(R.id.contact_item_three);

        TextView backTitle = findViewById(R.id.title_back);
        backTitle.setText("联系客服");
    }

    public final void copyText(View view) {
        //复制内容
        TextView textView = (TextView) view;
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cm.setText(textView.getText().toString());
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ContactServiceActivity.class);
    }

    public final void setListener() {
        contactItemOne.setOnLongClickListener(this);
        contactItemTwo.setOnLongClickListener(this);
        contactItemThree.setOnLongClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return 2131492914;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        initViews();
    }

    @Override
    public void afterInitView() {
        super.afterInitView();
        setListener();
    }

    @Override
    public boolean onLongClick(View v) {
        copyText(v);
        ToastUtil.show(this, "内容已复制到剪贴板~");
        // Returning false leaves the long press unconsumed, so the view's own long-press handling
        // may still run.
        return false;
    }
}
