/*
 * Material-production hub screen. loadData requests the course data and registers a broadcast
 * receiver; the reply comes through the handler, and setupFragments builds the tab pages from it.
 * The tutorial tab is always present, while the task-square and my-task tabs are added only when
 * the reply's auditPermit is "0". "refresh_item" broadcasts carrying setId and dynamicStatus are
 * forwarded to those task fragments. A loading view covers the content from initView until a
 * successful or error-coded reply. setListener dereferences that view, so it must run before
 * removeLoadingView clears it.
 */
package com.melnelix.z92waiyu.material.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.google.gson.Gson;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseBlackStatusActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.material.fragment.MaterialTutorialFragment;
import com.melnelix.z92waiyu.material.fragment.MyTaskFragment;
import com.melnelix.z92waiyu.material.fragment.TaskSquareFragment;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;

import api.ApiResponse;

/**
 * 素材制作
 */
public class MaterialMainActivity extends BaseBlackStatusActivity implements View.OnClickListener {

    public XTabLayout tabLayout;
    public ViewPager viewPager;
    public TextView helpText;
    public RefreshReceiver refreshReceiver;
    public ImageView backButton;
    public PageLoadingView loadingView;  //网络加载布局
    /**
     * Stays null until the first course reply builds the pages; the receiver reads it.
     */
    public ArrayList<Fragment> fragments;

    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String setId = intent.getStringExtra("setId");
            String status = intent.getStringExtra("dynamicStatus");
            // Broadcasts that arrive before the pages exist are dropped.
            if (fragments == null) {
                return;
            }
            // Each task fragment receives the same setId and status; the tutorial fragment is
            // skipped.
            for (Fragment fragment : fragments) {
                if (fragment instanceof TaskSquareFragment) {
                    ((TaskSquareFragment) fragment).updateStatus(setId, status);
                } else if (fragment instanceof MyTaskFragment) {
                    ((MyTaskFragment) fragment).updateStatus(setId, status);
                }
            }
        }
    }

    public final void registerRefreshReceiver() {
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Listens only for the "refresh_item" action; onDestroy unregisters the receiver.
        intentFilter.addAction("refresh_item");
        registerReceiver(refreshReceiver, intentFilter);
    }

    public Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            // Code 0 is a timeout toast, 1 carries the reply body in obj, and -1 passes the
            // loading view and arg1 to NetRequestFailManager.
            switch (msg.what) {
                case 0:
                    ToastUtil.show(MaterialMainActivity.this, R.string.http_out_of_time);
                    break;
                case 1:
                    handleCourseResponse(msg.obj.toString());
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    public final void handleCourseResponse(String result) {
        // The loading view is removed before the code is checked, so the error branches below show
        // only toasts.
        removeLoadingView();
        LogUtil.e("素材:" + result);
        ApiResponse bean = new ApiResponse(result);
        //code 0000 表示成功
        if ("0000".equals(bean.getCode())) {
            // A missing auditPermit defaults to "1", which hides the task tabs; only "0" shows
            // them, giving three tabs instead of one.
            String auditText = bean.getValue("auditPermit") == null
                    ? "1" : bean.getValue("auditPermit").toString();
            // Reply data is serialised back to JSON with Gson and handed to the tutorial fragment
            // as a string argument; null data becomes "[]".
            String data = bean.getData() == null ? "[]" : new Gson().toJson((Object) bean.getData());
            setupFragments("0".equals(auditText), data);
        } else if (ApiResponse.LOGIN_INVALID_CODE.equals(bean.getCode())) {
            ToastUtil.show(MaterialMainActivity.this, R.string.un_login_error_tip);
            LoginPopupWindow loginWindow = new LoginPopupWindow(MaterialMainActivity.this);
            loginWindow.show(viewPager);
        } else {
            ToastUtil.show(MaterialMainActivity.this, R.string.current_network_error);
        }
    }

    /**
     * auditText is true when the task tabs are allowed. Titles and fragments are appended in the
     * same order, so index i of each list refers to the same page.
     */
    public final void setupFragments(boolean auditText, String data) {
        // Each call builds a new list, replacing the one the refresh receiver iterates.
        fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        titles.add("制作教程");
        Fragment courseFragment = new MaterialTutorialFragment();
        Bundle courseBundle = new Bundle();
        courseBundle.putString("data", data);
        courseFragment.setArguments(courseBundle);
        fragments.add(courseFragment);
        if (auditText) {
            titles.add("任务广场");
            titles.add("我的任务");
            fragments.add(new TaskSquareFragment());
            fragments.add(new MyTaskFragment());
        }
        UserDubViewPagerAdapter adapter =
                new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // An offscreen limit of 3 keeps every page (at most three) loaded once created.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_material_production;
    }

    @Override
    public void initData() {
    }

    @SuppressLint("WrongConstant")
    @Override
    public void initView() {
        // The loading view starts spinning and is laid over the base container until
        // removeLoadingView runs.
        loadingView = new PageLoadingView(this);
        loadingView.setContentBackground(getResources().getColor(R.color.white_F7F7F7));
        loadingView.startLoading();

        FrameLayout contentView = findViewById(R.id.baseViewContainer);
        contentView.addView(loadingView);

        backButton = findViewById(R.id.headerBtnLeft);
        // The title id comes from the chat kit's R class, not the app's own.
        TextView title = findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
        helpText = findViewById(R.id.header_btn_right);
        tabLayout = findViewById(R.id.sCTMOTabLayout);
        viewPager = findViewById(R.id.viewPager);
        title.setText("素材制作");
    }

    public final void requestCourses() {
        try {
            ApiResponse request = new ApiResponse();
            // The stored user token is sent with the current time; any exception while building or
            // sending clears the loading view and shows a network-error toast.
            request.put("token", SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            // Code 1 routes the decoded reply to handleCourseResponse.
            HttpUtil.sendPostEncodeAndResultDecode(request.buildParams(),
                    "https://api.service.example/api/app/element/getCourse", handler, 1, true, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
            removeLoadingView();
            ToastUtil.show(MaterialMainActivity.this, R.string.current_network_error);
        }
    }

    @Override
    public void initEvents() {
        super.initEvents();
        setListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerBtnLeft:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLoadingView();
        // The receiver exists only once loadData has run, hence the null check.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    /**
     * 移除加载布局
     */
    public final void removeLoadingView() {
        // The null check makes repeated calls no-ops once the view has been removed and cleared.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout contentView = findViewById(R.id.baseViewContainer);
            contentView.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    public final void setListener() {
        backButton.setOnClickListener(this);
        helpText.setOnClickListener(this);
        // A reload tap on the loading view sends the course request again.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                requestCourses();
            }
        });
    }

    @Override
    public void loadData() {
        // The course request is sent first, and the receiver is registered right after it.
        requestCourses();
        registerRefreshReceiver();
    }
}
