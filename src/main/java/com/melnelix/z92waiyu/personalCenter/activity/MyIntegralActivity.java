/*
 * Shows the user's points page. loadData posts the token and current time, and the reply reaches
 * the Handler as message 1, which hides the loading dialog and hands the body to
 * applyIntegralData. That method fills the count, the reward grid and the list of ways to earn
 * points. Tapping a reward opens a confirm dialog whose listener posts an exchange request
 * answered as message 2, and a successful exchange reloads the page. The app-bar listener and
 * applyIntegralData share titleCollapsed so the title carries the count only while collapsed.
 * onDestroy unregisters from EventBus and removes the listener and the guide bubble.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonSyntaxException;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.UpdateUserInfoEvent;
import com.melnelix.z92waiyu.personalCenter.adapter.MyBonusPointsDescAdapter;
import com.melnelix.z92waiyu.personalCenter.adapter.MyBonusPointsRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ThreadManager;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.CustomTagView;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.IntegralSellListPopupWind;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import app.net.ArgsRunnable;

import appbar.OffsetChangedListener;

public class MyIntegralActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public TextView integralCountText;
    public RelativeLayout backLayout;
    public TextView titleText;
    public TextView detailButton;
    public RecyclerView bonusRecyclerView;
    public RecyclerView descRecyclerView;
    public View sellListButton;

    public MyBonusPointsRcvAdapter bonusAdapter;
    public MyBonusPointsDescAdapter descAdapter;

    public LoadingMoreDialog loadingDialog;

    public CustomTagView tagView;
    public AppBarLayout appBarLayout;
    public OffsetChangedListener offsetListener;

    /**
     * Routes network results by msg.what. 0 hides the dialog and shows a resource toast, 1 carries
     * the index body, and 2 carries the exchange reply. Cases 1 and 2 call msg.obj.toString(), so
     * they need a non-null obj. Any other what falls through the switch and is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideLoadingDialog();
                    ToastUtil.showToast(2131755510);
                    break;
                case 1://积分主页
                    hideLoadingDialog();
                    applyIntegralData(msg.obj.toString());
                    break;
                case 2://积分兑换奖励
                    LogUtil.e(msg.obj.toString());
                    ApiResponse r = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.CODE_SUCCESS.equals(r.getCode())){
                        ToastUtil.show(r.getMessage());
                        // Reloading after a success refreshes the point total and reward list from
                        // the server; requestIntegralIndex shows the loading dialog again.
                        requestIntegralIndex();
                    }else if (ApiResponse.CODE_LOGIN_EXPIRED.equals(r.getCode())) {
                        ToastUtil.showToast("登录已过期!");
                        new LoginPopupWindow(MyIntegralActivity.this).show(bonusRecyclerView);
                    } else {
                        ToastUtil.showLongToast(r.getMessage());
                    }
                    break;
            }
        }
    };


    @Override
    public int getLayoutId() {
        return 2131492999;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        integralCountText = findViewById(2131298270);
        backLayout = findViewById(2131296401);
        detailButton = findViewById(2131298545);
        titleText = findViewById(2131298051);
        bonusRecyclerView = findViewById(2131297732);
        descRecyclerView = findViewById(2131297735);
        sellListButton = findViewById(2131298115);
        appBarLayout = findViewById(2131297710);
        View statusBar = findViewById(2131298644);
        View headerLayout = findViewById(2131298634);
        // With nested scrolling off, the description list does not take scroll events itself and
        // scrolls with its parent, so the outer scroll keeps driving the app bar collapse.
        descRecyclerView.setNestedScrollingEnabled(false);


        //动态设置相关属性
        LayoutUtils.setLayoutHeight(statusBar, DensityUtil.getStatusBarHeight(this));
        statusBar.setVisibility(View.VISIBLE);
        int screenWidth = ScreenUtils.getScreenWidth();
        // The header is two thirds of the screen width; for example, 1080 px wide gives 720 px.
        int viewHeight = screenWidth * 2 / 3;
        LayoutUtils.setLayoutHeight(headerLayout, viewHeight);
        //设置按钮宽度宽度为屏幕一半
        LayoutUtils.setLayoutWidth(detailButton, screenWidth / 2);
    }

    @Override
    public void loadData() {
        // Runs a fresh index request; the reply writes into the views bound in initView, so those
        // must already be set.
        requestIntegralIndex();
    }

    @Override
    public void initEvents() {
        super.initEvents();
        // setListener uses the views found in initView, so initView has to have run before this.
        setListener();
    }

    public static void start(Context context) {
        // A null context returns quietly instead of throwing.
        if (context == null){
            return;
        }
        Intent intent = new Intent(context, MyIntegralActivity.class);
        context.startActivity(intent);
    }


    /**
     * 请求积分首页数据
     */
    public final void requestIntegralIndex() {
        // The dialog shown here is hidden by handler cases 0 and 1, or in the catch below if
        // building or sending the request throws.
        showLoadingDialog();
        try {
            ApiResponse r = new ApiResponse();
            r.put("token", SettingUtil.getUserToken());
            r.put("currentTime", GlobalUtil.getCurrentTime());
            // The reply is posted to handler with what=1, so applyIntegralData runs on the
            // handler's thread.
            HttpUtil.sendPostEncodeAndResultDecode(r.toJsonString(), "https://api.learning.example/api/app/integral/index", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            hideLoadingDialog();
        }
    }

    /**
     * 解析积分首页数据
     * @param data 数据
     */
    public final void applyIntegralData(String data) {
        // Only a success code fills the page. An expired login opens the login popup, and any
        // other code shows a failure toast while leaving the earlier content in place.
        ApiResponse r = new ApiResponse(data);
        if (ApiResponse.CODE_SUCCESS.equals(r.getCode())) {
            List bonusPointsList = r.getDataList();
            //我的积分
            int integralCount = 0;
            if (r.get("integralCount") != null) {
                // When the key is missing, the count stays 0 and is displayed as "0".
                integralCount = (Integer) r.get("integralCount");
            }
            //积分获取说明
            List integralDesc = r.getList("approachWay");
            //sellSwitch
            String sellSwitch = r.get("sellSwitch") == null ? "1" : r.get("sellSwitch").toString();
            //存储相关
            String buyStatement = r.getString("buyStatement", "");
            String clearRule = r.getString("clearRule", "");
            // Both texts are written to SPUtils on a pool thread; buyStatement is read as args[0]
            // and clearRule as args[1].
            ThreadManager.normalPool.execute(new ArgsRunnable(buyStatement, clearRule) {
                @Override
                public void run(String... args) {
                    SPUtils.getInstance().put("buyStatement", args[0]);
                    SPUtils.getInstance().put("clearRule", args[1]);
                }
            });

            //确保data存在
            if (bonusPointsList != null) {
                //我的积分区
                if (bonusAdapter == null) {
                    bonusAdapter = new MyBonusPointsRcvAdapter(this, bonusPointsList);
                    // A tapped reward reports its id, description and price, which open the
                    // confirmation dialog.
                    bonusAdapter.setExchangeCallback((bonusPointId, desc, price) ->
                            showExchangeDialog(bonusPointId, desc, price));
                    // Four columns; auto-measure lets the grid size itself to its content inside
                    // the scrolling parent.
                    GridLayoutManager manager = new GridLayoutManager(this, 4){
                        @Override
                        public boolean isAutoMeasureEnabled() {
                            return true;
                        }
                    };
                    manager.setRecycleChildrenOnDetach(true);
                    bonusRecyclerView.setLayoutManager(manager);
                    bonusRecyclerView.setHasFixedSize(true);
                    bonusRecyclerView.setAdapter(bonusAdapter);
                } else {
                    bonusAdapter.setmData(bonusPointsList);
                }
            }
            integralCountText.setText(String.valueOf(integralCount));
            //副标题
            if (titleCollapsed) {
                titleText.setText("我的积分（" + integralCount + "）");
            } else {
                titleText.setText("我的积分");
            }
            //积分获取方式list
            if (integralDesc != null) {
                try {
                    // The spacing decoration is added only when the adapter is first created,
                    // since adding it on every reload would stack a further 12dp each time.
                    if (descAdapter == null) {
                        descAdapter = new MyBonusPointsDescAdapter(this, integralDesc);
                        LinearLayoutManager manager = new LinearLayoutManager(this) {
                            @Override
                            public boolean isAutoMeasureEnabled() {
                                return true;
                            }
                        };
                        descRecyclerView.setLayoutManager(manager);
                        descRecyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 12), true));
                        descRecyclerView.setHasFixedSize(true);
                        descRecyclerView.setAdapter(descAdapter);
                    } else {
                        descAdapter.setmData(integralDesc);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据加载异常!");
                }
            }
            //如果带有0。则显示
            if ("0".equals(sellSwitch)) {
                // The button is only ever made visible here; a later reply with another value
                // leaves it shown.
                sellListButton.setVisibility(View.VISIBLE);
            }

            //新手引导
            showGuideIfNew();

        } else if (ApiResponse.CODE_LOGIN_EXPIRED.equals(r.getCode())) {
            ToastUtil.showToast("登录已过期!");
            new LoginPopupWindow(MyIntegralActivity.this).show(bonusRecyclerView);
        } else {
            ToastUtil.showToast("加载数据失败，请重新进入!");
        }
    }


    @Override
    public void onClick(View v) {
        // Each case is a view id bound in initView and registered in setListener: back, detail and
        // sell list.
        switch (v.getId()) {
            case 2131296401:
                super.onBackPressed();
                break;
            //积分明细
            case 2131298545:
                IntegralDetailActivity.start(this);
                break;
            //出售记录列表
            case 2131298115:
                new IntegralSellListPopupWind(this).show(bonusRecyclerView);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismissing the dialog here keeps a request started just before leaving from leaving it
        // showing over a destroyed window.
        hideLoadingDialog();
        //移除气泡提示
        if (tagView != null) {
            tagView.removeViewByAnim(false);
        }
        if (appBarLayout != null && offsetListener != null) {
            // Detaching the listener stops it from writing to the title after destruction.
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }
    }

    /**
     * EventBus订阅的方法
     * @param event 对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
        // Only event type 3 triggers a reload; other user-info updates are ignored by this screen.
        if (event.getEventType() == 3) {
            requestIntegralIndex();
        }
    }

    public final void showLoadingDialog() {
        // The dialog is created lazily once and reused for every load; setCancelable lets the user
        // close it with back.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, 2131821336);
            loadingDialog.setTitle("加载数据...");
            loadingDialog.setCancelable(true);
        }
        // The isShowing check stops repeated loads, such as the reload after an exchange, from
        // calling show on an open dialog.
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }

    public final void hideLoadingDialog() {
        // Does nothing if no load has ever created the dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 如果是首次进入当前页面则显示新手指导
     */
    public final void showGuideIfNew() {
        FrameLayout rootLayout = findViewById(2131296767);
        // The guide shows only when newUse is true and newUse_integral is unset or true. The flag
        // is cleared right away, so a later load never shows it again.
        if (SPUtils.getInstance().getBoolean("newUse", false) && SPUtils.getInstance().getBoolean("newUse_integral", true)) {
            // The bubble is built 500 ms later on the handler's looper and kept in tagView, which
            // the touch listener, the exchange dialog and onDestroy remove.
            handler.postDelayed(() -> {
                //气泡提示
                tagView = new CustomTagView(this, rootLayout, bonusRecyclerView, "点击查看详情");
                tagView.setColors(2131231002, 2131099702);
                tagView.setMarginLeft(53);
                tagView.setLayoutGravity(Gravity.LEFT);
                tagView.init();
            }, 500);
            SPUtils.getInstance().put("newUse_integral", false);
        }
    }


    public final void setListener() {
        backLayout.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        sellListButton.setOnClickListener(this);
        // Rewrites the title only on a transition. Entering COLLAPSED appends the count currently
        // shown, so 120 becomes a title ending in (120), and leaving COLLAPSED restores the plain
        // title. titleCollapsed prevents a rewrite on every offset step.
        offsetListener = new OffsetChangedListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, OffsetState state, int verticalOffset) {
                if (state == OffsetState.COLLAPSED) {
                    if (!titleCollapsed) {
                        String s = integralCountText.getText().toString();
                        titleText.setText("我的积分（" + s + "）");
                        titleCollapsed = true;
                    }
                } else if (titleCollapsed) {
                    titleText.setText("我的积分");
                    titleCollapsed = false;
                }
            }

            @Override
            public void onScrollRangeChanged(int totalScrollRange, int currentScrollDirection) {

            }
        };
        appBarLayout.addOnOffsetChangedListener(offsetListener);

        // Any touch on this view dismisses the guide bubble; returning false lets the touch carry
        // on to normal handling.
        findViewById(2131297861).setOnTouchListener((v, event) -> {
            if (tagView != null) {
                tagView.removeViewByAnim(false);
            }
            return false;
        });
    }

    //监听AppBarLayout滑动状态
    public boolean titleCollapsed = false;

    /**
     * 展示兑换积分提示弹窗
     */
    private void showExchangeDialog(String bonusPointId, String desc, int price) {
        // Removes the guide bubble before the dialog opens so it does not stay on top.
        if (tagView != null) {
            tagView.removeViewByAnim(false);
        }
        // The listener handed to the dialog calls confirmExchange with this reward's id.
        GeneralUtils.showToastDialog(this, "兑换说明", desc, "取消", "兑换", (dialog, which) -> confirmExchange(bonusPointId, dialog, which));
    }

    /**
     * 兑换积分
     */
    private void confirmExchange(String bonusPointId, DialogInterface dialog, int which) {
        dialog.dismiss();
        requestUseIntegral(bonusPointId);
    }

    /**
     * 请求积分兑换
     */
    public final void requestUseIntegral(String bonusPointId) {
        // Unlike the index request, no loading dialog is shown here. The reply goes to handler
        // case 2, and an exception while building the request is only printed.
        try {
            ApiResponse r = new ApiResponse();
            r.put("itemId", bonusPointId);
            r.put("token", SettingUtil.getUserToken());
            r.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(r.toJsonString(), "https://api.learning.example/api/app/integral/integralUse", handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
