/*
 * Shown after a payment, it offers two equal-width buttons leading back to the home screen or to
 * the personal center. On setup it runs a token login so the stored user profile is refreshed:
 * initView finds and sizes the buttons and calls LoginUtil.tokenLogin with messageHandler and what
 * 1. loadData then attaches the click listeners, which needs the buttons found by initViews. A
 * reply whose userInfo carries code 00000 is saved through LoginUtil.saveUserInfo.
 */
package com.melnelix.z92waiyu.pay.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.LoginUtil;

import java.util.HashMap;

import api.ApiResponse;

// 支付完成的界面
public class PaySuccessActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    public TextView homeButton;
    public TextView personalButton;
    /**
     * what 0 only logs the failure. what 1 reads userInfo and uses an empty map when it is
     * missing, so the code check fails and nothing is saved.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //返回信息
            switch (msg.what) {
                case 0:
                    //返回错误
                    LogUtil.i("failure=" + msg.obj);
                    break;
                case 1:
                    ApiResponse response = new ApiResponse(msg.obj.toString());
                    HashMap<String, Object> map;
                    if (response.get("userInfo") == null) {
                        map = new HashMap();
                    } else {
                        map = (HashMap<String, Object>) response.get("userInfo");
                    }
                    String code = (map.get("code") == null ? "" : map.get("code") + "");
                    if ("00000".equals(code)) {
                        LoginUtil.saveUserInfo(PaySuccessActivity.this, map, false);
                    }
                    break;
            }
        }
    };


    @Override
    public int getLayoutId() {
        return 2131493012;
    }

    @Override
    public void loadData() {
        bindClicks();
    }

    @Override
    public void initData() {
        setStatusBarDark(false);
    }


    public final void bindClicks() {
        homeButton.setOnClickListener(this);
        personalButton.setOnClickListener(this);
        findViewById(R.id.tv_title).setOnClickListener(this);
    }


    /*
    * 布局
    */
    public final void initViews() {
        homeButton = (TextView) findViewById(R.id.tv_back_home);
        personalButton = (TextView) findViewById(R.id.tv_back_account);

        int screenWidth = DensityUtil.getDisplayWidth(this);
        // Each button gets half the display width, for example 540px on a 1080px display.
        int itemWidth = screenWidth / 2;
        LayoutUtils.setLayoutWidth(homeButton, itemWidth);
        LayoutUtils.setLayoutWidth(personalButton, itemWidth);
    }

    @Override
    public void initView() {
        initViews();
        LoginUtil.tokenLogin(this, messageHandler, 1);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.tv_back_home:
                // Starts IndexActivity and closes this screen so that back does not return to it.
                Intent intent = new Intent(this, IndexActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_back_account:
            // The title and the account button both open IndexActivity on its
            // PersonalCenterFragment page, then close this screen.
            case R.id.tv_title:
                startActivity(IndexActivity.newIntent(this, "PersonalCenterFragment", false));
                finish();
                break;
        }
    }
}
