/*
 * Confirmation screen with a fixed Chinese title and a finish button that closes it; it reads no
 * extras and loads no data.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseActivity;

/**
 * Modify email success activity page
 */
public class ModifyEmailSuccessActivity extends BaseActivity {

    /**
     * Create ModifyEmailSuccessActivity
     *
     * @return ModifyEmailSuccessActivityIntent。
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ModifyEmailSuccessActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_email_success;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        TextView title = findViewById(R.id.tv_title);
        title.setText("邮件发送成功");
        TextView finishBtn = findViewById(R.id.tv_finish);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ModifyEmailActivity finishes itself after opening this screen, so closing it
                // returns to whatever screen came before the email form.
                ModifyEmailSuccessActivity.this.finish();
            }
        });
    }

    @Override
    public void loadData() {

    }
}
