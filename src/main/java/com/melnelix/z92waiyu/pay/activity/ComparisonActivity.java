/*
 * Shows a VIP membership price comparison screen. On startup it posts a price request and hands it
 * the main-thread handler with code 1; the reply reaches handleVipPriceResponse, which fills one
 * or two price cards, a header with title, icon, deadline and countdown, and a privilege list with
 * a footer. Tapping a card stores that card's vipType in selectedVipType, and the bottom button
 * passes it to WXPayEntryActivity, or shows a login popup when no user token is stored. The
 * countdown reposts itself on the same handler every second until time runs out or onDestroy
 * clears and nulls the handler.
 */
package com.melnelix.z92waiyu.pay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.personalCenter.adapter.ComparisonVipAdapter;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.DeleteLineTextView;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.wxapi.WXPayEntryActivity;

import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class ComparisonActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private ImageView backButton;
    private RecyclerView recyclerView;
    private ComparisonVipAdapter vipAdapter;
    private View headerView;
    private TextView firstDiscountView;
    private DeleteLineTextView firstOriginalPriceView;
    private TextView firstPriceView;
    private TextView firstPriceDescView;
    private FrameLayout firstPriceLayout;
    private TextView secondDiscountView;
    private DeleteLineTextView secondOriginalPriceView;
    private TextView secondPriceView;
    private TextView secondPriceDescView;
    private FrameLayout secondPriceLayout;
    private TextView subscribeButton;
    private LoadingMoreDialog loadingDialog;
    private TextView expireTimeView;
    private ImageView vipIconView;
    private TextView titleView;
    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;
    private TextView daysView;
    private LinearLayout countdownLayout;
    private TextView privilegeTitleView;
    /**
     * Remaining offer time in milliseconds, taken from the response; each countdown tick shows it
     * and then subtracts 1000.
     */
    private long vipExpireMillis;
    /**
     * Set in onDestroy so that a countdown tick already queued does not schedule another one.
     */
    private boolean destroyed;
    /**
     * Maps card index 0 and 1 to that card's vipType, and is cleared on each response; a missing
     * key reads as 0 from SparseIntArray.get.
     */
    private SparseIntArray vipTypes = new SparseIntArray();
    /**
     * vipType sent to payment; it stays 12 until a response sets it from the first card.
     */
    private int selectedVipType = 12;

    /**
     * Created on the UI thread, so the network reply and the countdown runnables run where views
     * may be touched; what 0 only hides the loading dialog, and what 1 carries the response body
     * in obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 0:
                    dismissLoadingDialog();
                    break;
                case 1:
                    handleVipPriceResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns without doing anything for a null context; otherwise it starts the screen directly
     * from the given context.
     */
    public static void start(final Context context) {
        if (context == null)
            return;
        Intent intent = new Intent(context, ComparisonActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as start but leaves launching to the caller.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ComparisonActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comparison;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initRequest() {
        // The price request is the only work done at startup, and the whole screen is filled from
        // its reply.
        requestVipPrice();
    }

    /**
     * 隐藏加载弹框。
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 请求VIP价格信息。
     */
    private void requestVipPrice() {
        // The dialog is shown before sending; handleVipPriceResponse hides it on a reply, and the
        // catch hides it if building or sending throws.
        showLoadingDialog();
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("type", "0");
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            // The handler and code 1 go with the request so the body comes back to case 1 of
            // handleMessage on the UI thread.
            HttpUtil.sendPostEncode(apiResponse.toJson(),
                    "https://api.dubbing-app.example/api/app/vipPay/selectVipPrice", handler,
                    1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog();
        }
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.rcv_comparison);
        firstDiscountView = findViewById(R.id.item_comparison_discount);
        firstPriceView = findViewById(R.id.item_comparison_price);
        firstPriceDescView = findViewById(R.id.item_comparison_price_desc);
        firstOriginalPriceView = findViewById(R.id.item_comparison_original_price);
        firstPriceLayout = findViewById(R.id.fl_item_comparison_price);

        secondDiscountView = findViewById(R.id.item_comparison_discount_two);
        secondPriceView = findViewById(R.id.item_comparison_price_two);
        secondPriceDescView = findViewById(R.id.item_comparison_price_desc_two);
        secondOriginalPriceView = findViewById(R.id.item_comparison_original_price_two);
        secondPriceLayout = findViewById(R.id.fl_item_comparison_price_two);
        subscribeButton = findViewById(R.id.tv_comparison_bottom);

        int screenWidth = ScreenUtils.getScreenWidth();
        // Two cards share the screen width minus a 57dp margin; for example a 1080px screen at
        // density 3 gives (1080 - 171) / 2 = 454px per card, and the bottom button gets 2 * 1080 /
        // 3 = 720px.
        int width = (screenWidth - DensityUtil.dip2px(ComparisonActivity.this, 57)) / 2;

        LayoutUtils.setLayoutWidth(firstPriceLayout, width);
        LayoutUtils.setLayoutWidth(secondPriceLayout, width);
        LayoutUtils.setLayoutWidth(subscribeButton, 2 * screenWidth / 3);

        // Inflated without a parent and only reaches the screen once it is set on the adapter; the
        // views looked up here are filled in after the price reply arrives.
        headerView = View.inflate(this, R.layout.comparison_vip_header, null);
        vipIconView = headerView.findViewById(R.id.iv_vip_one_icon);
        titleView = headerView.findViewById(R.id.tv_title);
        expireTimeView = headerView.findViewById(R.id.tv_comparison_vip_expire);
        daysView = headerView.findViewById(R.id.tv_countdown_day);
        hoursView = headerView.findViewById(R.id.tv_countdown_hour);
        minutesView = headerView.findViewById(R.id.tv_countdown_minute);
        secondsView = headerView.findViewById(R.id.tv_countdown_second);
        countdownLayout = headerView.findViewById(R.id.ll_vip_times_ten);
        privilegeTitleView = headerView.findViewById(R.id.tv_comparison_vip_privilege_title);
    }

    @Override
    public void initEvents() {
        // The base class setup runs first, then the four click targets are bound to onClick.
        super.initEvents();
        setListener();
    }

    private void setListener() {
        backButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        firstPriceLayout.setOnClickListener(this);
        secondPriceLayout.setOnClickListener(this);
    }

    /**
     * 处理VIP价格响应。
     *
     * @param response 服务器响应。
     */
    private void handleVipPriceResponse(String response) {
        // Hidden first so the dialog goes away on every path below, including the early finish
        // calls.
        dismissLoadingDialog();
        ApiResponse apiResponse = new ApiResponse(response);
        String success = ApiResponse.SUCCESS_CODE;
        // Any code other than the success code shows a toast and closes the screen.
        if (!success.equals(apiResponse.getCode())) {
            ToastUtil.showToast(R.string.get_data_failed);
            finish();
            return;
        }

        vipExpireMillis = (long) apiResponse.get("vipExpireTimeMillionSeconds", 0L);
        String title = (String) apiResponse.get("title", "");
        String vipIcon = (String) apiResponse.get("vipIcon", "");
        String vipExpireTime = (String) apiResponse.get("vipExpireTime", "");
        String privilegeTitle = (String) apiResponse.get("privilegeTitle", "");
        String privilegeDesc = (String) apiResponse.get("privilegeDesc", "唯有学习，让我们成为更好的自己！");
        Object privileges = apiResponse.getObject("privilege");

        // A zero expiry time or an empty deadline text counts as a failed load and closes the
        // screen, so the countdown never starts from zero.
        if (vipExpireMillis == 0 || "".equals(vipExpireTime)) {
            ToastUtil.showToast(R.string.get_data_failed);
            finish();
            return;
        }

        List<Map<String, Object>> data = apiResponse.getData();
        // Without at least one price entry there is nothing to buy, so the screen closes.
        if (data == null || data.isEmpty()) {
            ToastUtil.showToast(R.string.get_data_failed);
            finish();
            return;
        }

        // Cleared so that index 1 from an earlier reply does not survive a reply that has only one
        // price.
        vipTypes.clear();
        Map<String, Object> priceInfo = data.get(0);

        String firstTimePrice = priceInfo.get("price") == null ? "" : String.valueOf(priceInfo.get("price"));
        String firstTimeOriginalPrice = priceInfo.get("originalPrice") == null ? "" : priceInfo.get("originalPrice").toString();
        String firstTimeDiscount = priceInfo.get("discount") == null ? "" : priceInfo.get("discount").toString();
        String firstTimePriceDesc = priceInfo.get("priceDesc") == null ? "" : priceInfo.get("priceDesc").toString();
        // A missing vipType falls back to 12 for the first card; the second card falls back to 24.
        int firstDiscountPoint = priceInfo.get("vipType") == null ? 12 : (int) priceInfo.get("vipType");

        firstDiscountView.setText(firstTimeDiscount);
        firstOriginalPriceView.setText(firstTimeOriginalPrice);
        firstPriceView.setText(firstTimePrice);
        firstPriceDescView.setText(firstTimePriceDesc);
        firstOriginalPriceView.getPaint().setAntiAlias(true);
        // 默认为底部悬浮按钮存储第一期价格信息。
        selectedVipType = firstDiscountPoint;
        vipTypes.put(0, firstDiscountPoint);

        // The second card is filled and shown only when two or more entries come back; entries
        // after the second are ignored.
        if (data.size() > 1) {
            Map<String, Object> secondPriceInfo = data.get(1);
            String secondTimePrice = secondPriceInfo.get("price") == null ? "" : String.valueOf(secondPriceInfo.get("price"));
            String secondTimeOriginalPrice = secondPriceInfo.get("originalPrice") == null ? "" : secondPriceInfo.get("originalPrice").toString();
            String secondTimeDiscount = secondPriceInfo.get("discount") == null ? "" : secondPriceInfo.get("discount").toString();
            String secondTimePriceDesc = secondPriceInfo.get("priceDesc") == null ? "" : secondPriceInfo.get("priceDesc").toString();
            int secondDiscountPoint = secondPriceInfo.get("vipType") == null ? 24 : (int) secondPriceInfo.get("vipType");

            secondDiscountView.setText(secondTimeDiscount);
            secondOriginalPriceView.setText(secondTimeOriginalPrice);
            secondPriceView.setText(secondTimePrice);
            secondPriceDescView.setText(secondTimePriceDesc);
            secondOriginalPriceView.getPaint().setAntiAlias(true);
            // 存第二期价格信息。
            vipTypes.put(1, secondDiscountPoint);
            // 只有返回两期价格信息才显示第二期。
            secondPriceLayout.setVisibility(View.VISIBLE);
        }

        // 显示底部按钮。
        findViewById(R.id.ll_vip_page_bottom).setVisibility(View.VISIBLE);
        // The icon path from the response is appended to the media host.
        GlobalUtil.imageLoadNoDefault(vipIconView, "https://media.dubbing-app.example" + vipIcon);
        titleView.setText(title);
        expireTimeView.setText("本次特惠活动截止：" + vipExpireTime);
        privilegeTitleView.setText(privilegeTitle);
        // Started before the privilege check, so the countdown runs even if the list below is
        // never built.
        startCountdown();

        // 重置加载。
        if (privileges == null || !(privileges instanceof List)) {
            return;
        }
        // The first reply builds the adapter with header and footer; later replies reuse it,
        // updating the footer text and swapping in the new privilege data.
        if (vipAdapter == null) {
            vipAdapter = new ComparisonVipAdapter(this, (List) privileges);
            vipAdapter.setHeader(headerView);

            View footView = LayoutInflater.from(this).inflate(R.layout.comparison_vip_footer, null, false);
            TextView desc = footView.findViewById(R.id.tv_vip_privilege_footer_desc);
            desc.setText(privilegeDesc);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the footer spans the
            // list.
            footView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));

            vipAdapter.setFoot(footView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(vipAdapter);
        } else {
            View footView = vipAdapter.getFooter();
            if (footView != null) {
                TextView desc = footView.findViewById(R.id.tv_vip_privilege_footer_desc);
                desc.setText(privilegeDesc);
            }
            vipAdapter.setmData((List) privileges);
        }
    }

    /**
     * 显示加载弹框。
     */
    private void showLoadingDialog() {
        // Created once on first use and reused by later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.LoadingDialog);
            loadingDialog.setTitle("加载数据...");
            loadingDialog.setCancelable(true);
        }
        // Skipped when already visible, so repeated calls never stack dialogs.
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }

    /**
     * 倒计时总方法。
     * 使用Handler，用于在UI线程更新控件
     * 即：handler的Runnable调用run会在UI线程
     */
    private void startCountdown() {
        // After onDestroy the handler is null, so no countdown starts.
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The remaining milliseconds are formatted into days, hours, minutes and seconds
                // joined by colons; the four parts fill the four labels in order.
                String times = DateUtil.secondsformatDays(vipExpireMillis);
                String[] strings = times.split(":");
                String days = strings[0];
                String hours = strings[1];
                String mins = strings[2];
                String seconds = strings[3];

                daysView.setText(days);
                hoursView.setText(hours);
                minutesView.setText(mins);
                secondsView.setText(seconds);
                // The value shown is the one before this subtraction; for example 3000 shows, then
                // drops to 2000 and ticks again, and at 1000 it shows, reaches 0 and the countdown
                // row is hidden.
                vipExpireMillis -= 1000;

                if (vipExpireMillis > 0) {
                    // Both checks keep a tick that runs after onDestroy from posting another one.
                    if(!destroyed && handler != null){
                        handler.postDelayed(this, 1000);
                    }
                } else {
                    countdownLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.fl_item_comparison_price:
                // Tapping the card that is already selected does nothing; the test compares
                // vipType values, so with first card 12 and selection 12 it returns at once.
                if (selectedVipType == vipTypes.get(0)) {
                    return;
                }
                // Selected and unselected backgrounds are swapped so only the tapped card looks
                // selected.
                firstPriceLayout.setBackgroundResource(R.drawable.comparison_selected_bg);
                secondPriceLayout.setBackgroundResource(R.drawable.comparison_unselected_bg);
                selectedVipType = vipTypes.get(0);
                break;
            case R.id.fl_item_comparison_price_two:
                LogUtil.e("price:" + selectedVipType);
                // Same early return for the second card, using the vipType stored at index 1.
                if (selectedVipType == vipTypes.get(1)) {
                    return;
                }
                secondPriceLayout.setBackgroundResource(R.drawable.comparison_selected_bg);
                firstPriceLayout.setBackgroundResource(R.drawable.comparison_unselected_bg);
                selectedVipType = vipTypes.get(1);
                break;
            case R.id.tv_comparison_bottom:
                // With no stored token, a login popup and a toast are shown and payment is not
                // started.
                String token = SettingUtil.getUserToken();
                if (TextUtils.isEmpty(token)) {
                    LoginPopupWindow window = new LoginPopupWindow(ComparisonActivity.this);
                    window.show(v);
                    ToastUtil.showToast("请先登录!");
                    break;
                }
                // The vipType of the chosen card, or of the first card if none was tapped, decides
                // what is paid for.
                WXPayEntryActivity.startWithDuration(ComparisonActivity.this, selectedVipType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the flag, clearing every queued message and runnable, and nulling the handler
        // together stop the countdown and drop any late network reply.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
