/*
 * Shows the user's reward balance, a title, a withdraw button and a list of records, all loaded
 * from one POST request. requestRewardData shows a loading dialog and sends the request with this
 * activity's handler; the handler dismisses the dialog and passes the reply text to
 * handleResponse, which fills the views and builds or updates the list adapter. A
 * RefreshRewardEvent repeats the same request. Withdrawal opens only when the last reply set
 * toCash to 0.
 */
package com.melnelix.z92waiyu.show.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.RefreshRewardEvent;
import com.melnelix.z92waiyu.show.adapter.TextRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;

@DubPageTrack
public class BountyDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public RelativeLayout backLayout;
    public TextView accountButton, shareButton;
    public TextView balanceText, withdrawButton;
    public View headerView;
    public TextView titleText;
    public RecyclerView recyclerView;
    public TextRcvAdapter adapter;

    public LoadingMoreDialog loadingDialog;

    /**
     * Runs on the main thread: what 0 shows a failure toast, what 1 carries the reply body in obj;
     * both close the loading dialog.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    ToastUtil.showToast(R.string.test_geton);
                    dismissLoading();
                    break;
                }
                case 1: {
                    dismissLoading();
                    handleResponse(msg.obj.toString());
                    break;
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_bounty_detail;
    }

    @Override
    public void onInitComplete() {
        super.onInitComplete();
        setListener();
    }

    @Override
    public void initData() {

    }

    @Override
    public void setupContent() {
        requestRewardData();
    }

    public final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public static void launch(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, BountyDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * The request is given this handler and the code 1, matching the case that calls
     * handleResponse; if building or sending throws, the dialog is closed at once.
     */
    public final void requestRewardData() {
        showLoading();
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.buildParams(),
                    "https://api.app-server.example/api/app/account/selectRewardAccount", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
        }
    }
    /**
     * Starts at 1, so the withdraw click does nothing until a reply reports 0.
     */
    public int toCash = 1; // 提现状态（0：可提现，1：不可提现）

    /**
     * Balance, title and toCash are read with defaults, so a success reply missing them shows
     * empty text and keeps withdrawal off.
     */
    public final void handleResponse(String content) {
        ApiResponse response = new ApiResponse(content);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            List data = response.getList();
            String title = (String) response.getValue("title", "");
            String balance = (String) response.getValue("balance", "");
            int toCash = (int) response.getValue("toCash", 1);
            this.toCash = toCash;
            // The button's enabled state and the toCash check in onClick both follow the same
            // value.
            withdrawButton.setEnabled(toCash == 0);
            titleText.setText(title);
            balanceText.setText(balance);
            if (data != null) {
                // The adapter, layout manager and spacing decoration are set up only on the first
                // successful reply; later refreshes just swap the data, so the decoration is not
                // added twice.
                if (adapter == null) {
                    adapter = new TextRcvAdapter(this, data);
                    adapter.setHeader(headerView);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.addItemDecoration(new LinearSpacingItemDecoration(
                            DensityUtil.dip2px(this, 20), false, false, false, true));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setmData(data);
                }
            }
        } else if (ApiResponse.LOGIN_REQUIRED.equals(response.getStatus())) {
            new LoginPopupWindow(this).show(recyclerView);
        } else {
            // Any other status shows the server message and closes the screen.
            ToastUtil.showLongToast(response.getMessage());
            finish();
        }
    }

    /**
     * The dialog is created once and reused; the isShowing check keeps a second refresh from
     * showing it again while it is up.
     */
    public final void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(BountyDetailActivity.this, R.style.full_dialog);
            loadingDialog.setTitle("加载数据...");
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }

    @Override
    public void initView() {
        backLayout = findViewById(R.id.btn_back_bounty);
        accountButton = findViewById(R.id.tv_right_bounty);
        balanceText = findViewById(R.id.tv_bounty_aggregate);
        shareButton = findViewById(R.id.tv_share_icon);
        recyclerView = findViewById(R.id.recycler_view);
        withdrawButton = findViewById(R.id.tv_bounty_draw);
        View headLayout = findViewById(R.id.layout_bounty_head);
        // The head area's height is set to the screen width, making it square.
        int h = ScreenUtils.getScreenWidth();
        LayoutUtils.setLayoutHeight(headLayout, h);
        // Inflated without a parent, so it is shown only as the adapter's header row.
        headerView = getLayoutInflater().inflate(R.layout.layout_bonus_date, null);
        titleText = headerView.findViewById(R.id.tv_bonus_year);
        titleText.setTextColor(GeneralUtils.getColors(R.color.color_333333));
        titleText.setTextSize(16);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_bounty:
                finish();
                break;
            case R.id.tv_right_bounty:
                BountyAccountDetailActivity.launch(this);
                break;
            case R.id.tv_share_icon:
                ShareToMakeMoneyDetailActivity.launch(this);
                break;
            // The click is ignored unless the last reply allowed withdrawal.
            case R.id.tv_bounty_draw:
                if (toCash == 0) {
                    BountyDrawApplyActivity.start(this);
                }
        }
    }

    /**
     * Each event reloads the whole screen with a new request, showing the loading dialog again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRewardEvent(RefreshRewardEvent event) {
        requestRewardData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Closing the dialog here keeps it from outliving the activity if a request is still
        // pending.
        dismissLoading();
    }

    public final void setListener() {
        backLayout.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
    }
}
