/*
 * Shows a course membership offer with up to two price plans, a countdown to the offer's end and a
 * payment button. initView sizes the layout, readIntent takes the course id and title from the
 * launching Intent, and requestDetail posts the course id, terminal, current time and any user
 * token, passing handler and what 1 so the reply lands in parseDetail. parseDetail fills the plan
 * cards, the title, the expiry text and the description grid, then starts the countdown. logIds,
 * prices and selectedLogId carry the plan choice from parseDetail through onClick to the payment
 * screen. onDestroy stops the countdown by setting destroyed, clearing handler and nulling it.
 */
package com.melnelix.z92waiyu.pay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseActivity;
import com.melnelix.z92waiyu.elective.adapter.CourseVipDescAdapter;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.GridSpacingItemDecoration;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.StatusBarUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.DeleteLineTextView;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.wxapi.WXPayEntryActivity;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

public class CourseVipDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created on the first successful parse and reused afterwards; later replies only replace its
     * data through setmData.
     */
    public CourseVipDescAdapter descAdapter;
    public String courseId;
    public String courseTitle;
    /**
     * Milliseconds left until the offer ends, taken from vipExpireTimeMillionSeconds;
     * startCountdown subtracts 1000 per tick, and a value of 0 in the reply closes the screen.
     */
    public long remainMillis;
    public TextView secondText;
    public TextView minuteText;
    public TextView hourText;
    public TextView dayText;
    public LoadingMoreDialog loadingDialog;
    /**
     * Set in onDestroy so that a countdown tick already running does not schedule another one.
     */
    public boolean destroyed;
    //获取课程详请
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 关闭弹框
                    hideLoading();
                    break;
                case 1:
                    //解析数据
                    parseDetail(msg.obj.toString());
                    break;

            }
        }
    };

    /**
     * Does nothing when showLoading has never created the dialog.
     */
    public final void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public ImageView backButton;
    public RecyclerView descRecycler;
    public TextView discountText;
    public TextView priceText;
    public TextView periodText;
    public DeleteLineTextView originalPriceText;
    public FrameLayout plan1Layout;
    public TextView discount2Text;
    public TextView price2Text;
    public TextView period2Text;
    public DeleteLineTextView originalPrice2Text;
    public FrameLayout plan2Layout;
    /**
     * Plan log ids keyed by card position, 0 for the first card and 1 for the second; cleared and
     * refilled on each successful parse and read by onClick.
     */
    public SparseArray<String> logIds = new SparseArray<>();
    /**
     * Display prices keyed the same way as logIds, used to rewrite the pay button text when the
     * user switches cards.
     */
    public SparseArray<String> prices = new SparseArray<>();
    /**
     * Log id of the plan the pay button will buy; parseDetail preselects the first plan and
     * onClick changes it.
     */
    public String selectedLogId = "";
    public TextView payButton;
    public TextView titleText;
    public TextView expireText;
    public LinearLayout countdownLayout;
    public FrameLayout headerLayout;
    public ImageView coverImage;
    //打开课程会员详情页
    public static void start(Context ctx, String courseId, String title) {
        if (ctx == null) return;
        Intent intent = new Intent(ctx, CourseVipDetailActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("title", title);
        ctx.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return 2131492916;
    }

    @Override
    public void initListener() {
        super.initListener();
        setListener();
    }

    @Override
    public void initData() {
        /** 沉浸式状态栏 */
        StatusBarUtil.setTranslucentStatus(this, true);
        readIntent();
    }

    /**
     * Leaves courseId and courseTitle null when the Intent or an extra is missing.
     */
    public final void readIntent() {
        Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            courseId = intent.getStringExtra("courseId");
            courseTitle = intent.getStringExtra("title");
    }

    @Override
    public void loadData() {
        requestDetail();
    }

        /**
         * Turns a month count into the plan period suffix, in whole years when it divides by 12
         * and in months otherwise. For example 24 gives /2年套餐 and 6 gives /6个月套餐; 0 also divides
         * by 12 and gives /0年套餐.
         */
        public final String formatPeriod(int months) {
            if (months % 12 == 0) {
                return "/" + (months / 12) + "年套餐";
            }
            return "/" + months + "个月套餐";
        }
    @Override
    public void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        descRecycler = (RecyclerView) findViewById(R.id.rv_fragment_list);
        discountText = (TextView) findViewById(R.id.tv_discount);
        priceText = (TextView) findViewById(R.id.tv_price);
        periodText = (TextView) findViewById(R.id.tv_time);
        originalPriceText = (DeleteLineTextView) findViewById(R.id.tv_original_price);
        plan1Layout = (FrameLayout) findViewById(R.id.layout_vip_1);
        discount2Text = (TextView) findViewById(R.id.tv_discount_2);
        price2Text = (TextView) findViewById(R.id.tv_price_2);
        period2Text = (TextView) findViewById(R.id.tv_time_2);
        originalPrice2Text = (DeleteLineTextView) findViewById(R.id.tv_original_price_2);
        plan2Layout = (FrameLayout) findViewById(R.id.layout_vip_2);
        payButton = (TextView) findViewById(R.id.tv_pay);
        TextView payTitle = (TextView) findViewById(R.id.tv_pay_title);
        // Depends on courseTitle already being set by readIntent; if it is still null, string
        // concatenation shows the text null.
        payTitle.setText("购买" + courseTitle);
        int displayWidth = ScreenUtils.getScreenWidth();
        // Two plan cards share the screen width minus 57dp of margins; on a 1080px screen where
        // 57dp comes to 171px, each card is (1080 - 171) / 2 = 454px wide.
        int itemWidth = (displayWidth - DensityUtil.dip2px(this, 57f)) / 2;
        LayoutUtils.setLayoutWidth(plan1Layout, itemWidth);
        LayoutUtils.setLayoutWidth(plan2Layout, itemWidth);
        // The pay button takes two thirds of the width, 720px on that same screen.
        LayoutUtils.setLayoutWidth(payButton, displayWidth * 2 / 3);
        coverImage = (ImageView) findViewById(R.id.iv_cover);
        LayoutUtils.setLayoutHeight(coverImage, displayWidth / 2);
        headerLayout = (FrameLayout) findViewById(R.id.fl_header);
        titleText = (TextView) findViewById(R.id.tv_title);
        expireText = (TextView) findViewById(R.id.tv_expire);
        dayText = (TextView) findViewById(R.id.tv_day);
        hourText = (TextView) findViewById(R.id.tv_hour);
        minuteText = (TextView) findViewById(R.id.tv_minute);
        secondText = (TextView) findViewById(R.id.tv_second);
        countdownLayout = (LinearLayout) findViewById(R.id.layout_countdown);
        int headerHeight = displayWidth / 2;
        // The header image area is half the screen width less the status bar height and a 44dp
        // bar, so on a 1080px screen it starts from 540px before those are subtracted.
        LayoutUtils.setLayoutHeight(findViewById(R.id.fl_img), headerHeight - DensityUtil.getStatusBarHeight(this) - DensityUtil.dip2px(this, 44f));
    }
    //请求课程详情
    public final void requestDetail() {
        // The dialog opens before the request; parseDetail and the catch below close it.
        showLoading();
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("courseId", courseId);
            apiResponse.put("terminal", "0");
            // terminal is sent as 0 on every request, and token is added only when the user is
            // logged in.
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            String token = SettingUtil.getUserToken();
            if (!TextUtils.isEmpty(token)) {
                apiResponse.put("token", token);
            }
            // The what value 1 passed here is the case in handler that hands the reply text to
            // parseDetail.
            HttpUtil.sendPostEncode(apiResponse.buildParams(),
                    "https://api.course-app.example/api/app/course/selectCombinationDetail", handler, 1, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    /**
     * On a non-success code, a zero remaining time, an empty expiry text or an empty price list,
     * it shows the same toast and closes the screen. Otherwise it fills the first plan card, the
     * optional second one, the title, the expiry text, the countdown and the description grid.
     */
    public final void parseDetail(String data) {
        hideLoading();
        ApiResponse apiResponse = new ApiResponse(data);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            // Missing fields fall back to 0 and empty strings, which the check below treats as an
            // ended offer.
            remainMillis = (Long) apiResponse.getOrDefault("vipExpireTimeMillionSeconds", 0L);
            String title = (String) apiResponse.getOrDefault("title", "");
            String vipExpireTime = (String) apiResponse.getOrDefault("vipExpireTime", "");
            Object courseData = apiResponse.get("courseDetail");
            if (remainMillis == 0 || "".equals(vipExpireTime)) {
                ToastUtil.showToast(2131755510);
                finish();
                return;
            }
            List prices1 = (List) apiResponse.get("prices");
            if (prices1 == null || prices1.isEmpty()) {
                ToastUtil.showToast(2131755510);
                finish();
                return;
            }
            // Cleared before refilling, so a reply with one plan keeps no id or price from an
            // earlier two-plan reply.
            logIds.clear();
            prices.clear();
            //返回数据
            Map map1 = (Map) prices1.get(0);
            String price = map1.get("price") == null ? "" : map1.get("price") + "";
            String originalPrice = map1.get("originalPrice") == null ? "" : map1.get("originalPrice") + "";
            String logId = map1.get("logId") == null ? "" : map1.get("logId") + "";
            // months defaults to 1 when absent, which gives the /1个月套餐 label.
            int month = map1.get("months") == null ? 1 : (int) map1.get("months");
            // A discount is shown only when price differs from originalPrice and originalPrice is
            // not the text 0, which avoids dividing by zero there. Example: price 68 and
            // originalPrice 98 give 68 / 98 * 10 = 6.938..., formatted to one decimal rounded down
            // as 6.9折.
            if (!price.equals(originalPrice) && !"0".equals(originalPrice)) {
                double discount = (Double.parseDouble(price) / Double.parseDouble(originalPrice)) * 10;
                NumberFormat numberFormat = NumberFormat.getNumberInstance();
                numberFormat.setMaximumFractionDigits(1);
                numberFormat.setRoundingMode(RoundingMode.DOWN);
                discountText.setText(numberFormat.format(discount) + "折");
                discountText.setVisibility(View.VISIBLE);
            } else {
                discountText.setVisibility(View.GONE);
            }
            originalPriceText.setText(originalPrice);
            priceText.setText(price);
            payButton.setText("确认支付：¥" + price + "元");
            periodText.setText(formatPeriod(month));
            originalPriceText.getPaint().setAntiAlias(true);
            // The first plan starts selected, so paying without tapping a card buys it.
            selectedLogId = logId;
            logIds.put(0, logId);
            prices.put(0, price);
            if (prices1.size() > 1) {//判断是否有第二条
                Map map2 = (Map) prices1.get(1);
                price = map2.get("price") == null ? "" : map2.get("price") + "";
                originalPrice = map2.get("originalPrice") == null ? "" : map2.get("originalPrice") + "";
                logId = map2.get("logId") == null ? "" : map2.get("logId") + "";
                month = map2.get("months") == null ? 1 : (int) map2.get("months");
                if (!price.equals(originalPrice) && !"0".equals(originalPrice)) {
                    double discount = (Double.parseDouble(price) / Double.parseDouble(originalPrice)) * 10;
                    NumberFormat numberFormat = NumberFormat.getNumberInstance();
                    numberFormat.setMaximumFractionDigits(1);
                    numberFormat.setRoundingMode(RoundingMode.DOWN);
                    discount2Text.setText(numberFormat.format(discount) + "折");
                    discount2Text.setVisibility(View.VISIBLE);
                } else {
                    discount2Text.setVisibility(View.GONE);
                }
                originalPrice2Text.setText(originalPrice);
                price2Text.setText(price);
                period2Text.setText(formatPeriod(month));
                originalPrice2Text.getPaint().setAntiAlias(true);
                logIds.put(1, logId);
                prices.put(1, price);
                // The second card is made visible only when a second plan exists.
                plan2Layout.setVisibility(View.VISIBLE);
            }
            // The bottom payment bar is shown only after a reply that passed every check above.
            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
            titleText.setText(title);
            expireText.setText("本次特惠活动截止：" + vipExpireTime);
            startCountdown();
            String[] data1 = null;
            // courseDetail may arrive as JSON array text, which Gson parses into String[], or as
            // an array object that is cast directly; when it is null the grid is left as it was.
            if (courseData instanceof String) {
                Gson gson = new Gson();
                data1 = gson.fromJson((String) courseData, String[].class);
            } else if (courseData != null) {
                data1 = (String[]) courseData;
            }
            if (data1 != null) {
                // The adapter, footer, grid layout and spacing decoration are set up only once,
                // because adding the decoration again on each reply would stack extra spacing.
                if (descAdapter == null) {
                    descAdapter = new CourseVipDescAdapter(this, data1);
                    View footView = LayoutInflater.from(CourseVipDetailActivity.this).inflate(2131493598, null, false);
                    TextView desc = (TextView) footView.findViewById(R.id.tv_desc);
                    desc.setText("学习趁现在，人总该做点有决心的事！");
                    footView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    footView.setBackgroundColor(GeneralUtils.getColors(com.just.agentweb.R.color.white));
                    descAdapter.setFoot(footView);
                    descRecycler.setHasFixedSize(true);
                    // Two columns; isAutoMeasureEnabled returns true so the RecyclerView measures
                    // the grid from its children.
                    GridLayoutManager layoutManager = new GridLayoutManager(CourseVipDetailActivity.this, 2) {
                        @Override
                        public boolean isAutoMeasureEnabled() {
                            return true;
                        }
                    };
                    // Header and footer rows take the full span count of 2 columns, while each
                    // description item takes one, so items sit two to a row.
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // 头部和底部占满一行
                            if (descAdapter.getItemViewType(position) == CourseVipDescAdapter.HEADER_TYPE || descAdapter.getItemViewType(position) == CourseVipDescAdapter.FOOT_TYPE) {
                                return layoutManager.getSpanCount();
                            }
                            return 1;
                        }
                    });
                    descRecycler.setLayoutManager(layoutManager);
                    descRecycler.addItemDecoration(new GridSpacingItemDecoration(2, DensityUtil.dip2px(CourseVipDetailActivity.this, 14f), false, true, true));
                    descRecycler.setAdapter(descAdapter);
                } else {
                    descAdapter.setmData(data1);
                }
            }

        } else {
            ToastUtil.showToast(2131755510);
            finish();
        }
    }

    /**
     * Creates the dialog once and reuses it; show is skipped while it is already showing, so
     * repeated requests do not stack dialogs.
     */
    public final void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, 2131821336);
            loadingDialog.setTitle("加载数据...");
            loadingDialog.setCancelable(true);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }

    /**
     * Returns at once after onDestroy. Each tick shows remainMillis split into day, hour, minute
     * and second fields, which needs the formatted text to have four colon-separated parts, then
     * subtracts one second. It reposts every 1000ms while time remains and the activity is alive,
     * and hides the countdown once time runs out. Example: 2500 is shown and drops to 1500, then
     * 500, then -500, at which point the countdown is hidden.
     */
    public final void startCountdown() {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                String time = DateUtil.secondsformatDays(remainMillis);
                String[] timeArr = time.split(":");
                String day = timeArr[0];
                String hour = timeArr[1];
                String minute = timeArr[2];
                String second = timeArr[3];
                dayText.setText(day);
                hourText.setText(hour);
                minuteText.setText(minute);
                secondText.setText(second);
                remainMillis -= 1000;
                if (remainMillis > 0) {
                    if (!destroyed && handler != null) {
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
            case R.id.layout_vip_1:
                // Tapping the card that is already selected does nothing; otherwise the two card
                // backgrounds swap, the selection moves and the pay button shows that plan's
                // price.
                if (selectedLogId.equals(logIds.get(0))) {
                    return;
                }
                plan1Layout.setBackgroundResource(2131230868);
                plan2Layout.setBackgroundResource(2131230900);
                selectedLogId = logIds.get(0);
                payButton.setText("确认支付：¥" + prices.get(0) + "元");
                break;
            case R.id.layout_vip_2:
                if (selectedLogId.equals(logIds.get(1))) {
                    return;
                }
                plan2Layout.setBackgroundResource(2131230868);
                plan1Layout.setBackgroundResource(2131230900);
                selectedLogId = logIds.get(1);
                payButton.setText("确认支付：¥" + prices.get(1) + "元");
                break;
            case R.id.tv_pay:
                // Without a token the login popup opens anchored at the pay button and payment is
                // not started.
                if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
                    new LoginPopupWindow(this).show(v);
                    ToastUtil.showToast("请先登录!");
                    break;
                }
                // Hands the course id and the selected plan's log id to the payment screen.
                WXPayEntryActivity.startWithCombinationCourse(this, courseId, selectedLogId, true);
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
    /**
     * Relies on initView having already assigned these four views.
     */
    public final void setListener() {
        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        plan1Layout.setOnClickListener(this);
        plan2Layout.setOnClickListener(this);
    }
}
