/*
 * Runs a purchase page for three kinds of goods (a VIP membership, a single course, or a
 * combination course), picks the flow from the intent extras, and starts a payment through Alipay
 * or the WeChat payer. readIntentExtras must run before initViews, because initViews reads
 * courseId, logId and isCombinationCourse to choose which detail query to send. Every HTTP reply
 * is posted to the shared handler with a "what" code, and the handler routes it: 4, 6 and 7 fill
 * the goods views; 3 carries a created order, which is passed to a payer chosen by payType. WeChat
 * results come back through onResp instead. Disabling and re-enabling payButton is what blocks a
 * second order while one is in flight.
 */
package com.melnelix.z92waiyu.wxapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.Html5Activity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.PayEvent;
import com.melnelix.z92waiyu.pay.activity.PaySuccessActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.DeleteLineTextView;
import com.melnelix.z92waiyu.view.dialog.LoadingDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import api.ApiResponse;

import alipay.AliPayTask;
import alipay.PayResult;
import alipay.SandboxAliPayTask;

import com.alipay.sdk.app.EnvUtils;

import wxpay.WeiXinPayer;

/**
 * 支付页面
 */
@SuppressLint("WrongConstant")
public class WXPayEntryActivity extends BaseWhiteStatusActivity implements IWXAPIEventHandler, View.OnClickListener {
    /**
     * Holds the WeiXinPayer created by startOrderPay; a new one is made for each order.
     */
    public WeiXinPayer payClass;
    public TextView textPrice;
    public TextView payButton;//支付按钮
    public LoadingMoreDialog loadingMoreDialog;
    public LinearLayout layoutGoods;//显示商品的layout
    /**
     * Sent as "vipType" by queryVipOrder. readIntentExtras replaces it with the "duration" extra
     * (default 12), queryVipOrder forces it to -12 for users who are already VIP, and
     * handleVipDetail falls back to it when the reply has no "vipType".
     */
    public int duration = 12;//时长
    /**
     * Handler case 3 compares payType with these three codes to pick the launcher. payVip,
     * payCourse and payCombinationCourse also add "alipayVersion" when payType equals
     * alipayPayType.
     */
    public String alipayPayType = "2";//支付宝支付
    public String defaultPayType = "4";
    public String wechatPayType = "6";
    public TextView textFavorablePrice;//优惠价格
    public LinearLayout layoutFavorable;//显示优惠价格的布局
    public RelativeLayout layoutAgreement;
    public LinearLayout layoutPayTypeOne, layoutPayTypeTwo, layoutPayTypeThree;
    public LinearLayout[] payTypeLayouts;
    /**
     * The currently chosen pay type code, sent to the server as "payType". initViews starts it at
     * defaultPayType, and the pay-type rows change it in onClick.
     */
    public String payType;
    public LoadingDialog loadingDialog;
    /**
     * Taken from the "order" key of a successful order reply just before the matching payer is
     * launched.
     */
    public String orderNo;
    public LinearLayout layoutContent, layoutEmpty;
    public String priceValue;
    /**
     * A value of 0 means no VIP option is known yet, and payVip refuses to order while it is 0.
     * handleVipDetail sets it from the server reply.
     */
    public int vipType = 0;
    public double favorablePrice;
    /**
     * Decides how onResp treats a WeChat result. When true, this activity shows the outcome
     * itself; when false, it forwards the result as a PayEvent and finishes.
     */
    public boolean isPayClicked;
    //单课支付
    public String courseId;//课程id
    public String logId;
    public boolean isCombinationCourse;
    public FrameLayout layoutOptionOne;
    public TextView textDiscountOne;
    public TextView textPriceOne;
    public DeleteLineTextView textOriginalPriceOne;
    public FrameLayout layoutOptionTwo;
    public TextView textDiscountTwo;
    public TextView textPriceTwo;
    public DeleteLineTextView textOriginalPriceTwo;
    public TextView textConfirmPay;//确认支付按钮
    /**
     * Keys are option indexes 0 and 1, filled by handleCoursePrices and read when an option is
     * tapped.
     */
    public SparseIntArray monthsByOption;//不同套餐对应的时长
    public SparseArray<String> priceByOption;//不同套餐对应的价格
    /**
     * The months value that payCourse sends as "months". It starts at 12 and is replaced by the
     * first option's months once the prices load.
     */
    public int selectedMonths = 12;

    /**
     * Receives every HTTP reply and payer result for this page. The no-argument Handler binds to
     * the looper of the thread that builds the activity, which is the main thread when the system
     * starts it, so the cases can touch views directly.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        @SuppressLint("WrongConstant")
        public void handleMessage(Message paramAnonymousMessage) {
            // Unknown codes are ignored. Code 7 ends with break instead of return; nothing follows
            // the switch, so the effect is the same.
            switch (paramAnonymousMessage.what) {
                default:
                    return;
                // Resets the page after a request ends without a result: re-enables the pay button
                // and closes both dialogs, if they exist.
                case 0:
                    payButton.setEnabled(true);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    dismissLoadingMore();
                    return;
                // obj is the result map passed into PayResult. Status "9000" counts as success and
                // opens PaySuccessActivity; "8000" is only reported as pending; any other status
                // is a failure.
                case 1:
                    @SuppressLint("WrongConstant")
                    PayResult payResult = new PayResult((Map<String, String>) ((Map) paramAnonymousMessage.obj));
                    LogUtil.i("payResult:" + payResult.toString());
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.show(WXPayEntryActivity.this, "支付成功");
                        startActivity(new Intent(WXPayEntryActivity.this, PaySuccessActivity.class));
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.show(WXPayEntryActivity.this, "支付结果确认中");
                    } else {
                        ToastUtil.show(WXPayEntryActivity.this, "支付失败");
                        payButton.setEnabled(true);
                        LogUtil.e(payResult.getResultMessage());
                    }
                    // Runs on every branch, including after success and finish(), so the button is
                    // enabled whenever this case ends.
                    payButton.setEnabled(true);
                    return;
                case 2:
                    // obj must be a non-null Boolean here, since it is unboxed directly. True
                    // shows a hint to check that Alipay is installed; false does nothing.
                    if ((Boolean) paramAnonymousMessage.obj) {
                        ToastUtil.show(WXPayEntryActivity.this, "请确认您的支付宝是否正确安装");
                        return;
                    }
                    return;
                // Handles the order-creation reply sent by payVip, payCourse and
                // payCombinationCourse. The loading dialog created by payVip is dismissed first.
                // Only code "0000" leads on to a payer.
                case 3:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ApiResponse apiResponse = new ApiResponse(paramAnonymousMessage.obj.toString());
                    if ("0000".equals(apiResponse.getCode())) {
                        // Every branch saves the "order" value first and then hands the whole
                        // reply to the launcher for the current payType. An unknown payType only
                        // toasts and re-enables the button.
                        if (alipayPayType.equals(payType)) {
                            orderNo = (String) apiResponse.get("order");
                            launchAlipay(apiResponse);
                            return;
                        } else if (defaultPayType.equals(payType)) {
                            orderNo = (String) apiResponse.get("order");
                            startOrderPay(apiResponse);
                            return;
                        } else if (wechatPayType.equals(payType)) {
                            orderNo = (String) apiResponse.get("order");
                            startWechatPay(apiResponse);
                            return;
                        } else {
                            ToastUtil.show(WXPayEntryActivity.this, "未知错误请重试！");
                            payButton.setEnabled(true);
                            return;
                        }
                    }
                    // Any non-"0000" code keeps the user on the page with the pay button usable
                    // again.
                    ToastUtil.show(WXPayEntryActivity.this, "获取订单失败！请重试！");
                    payButton.setEnabled(true);
                    return;
                case 4:
                    // Code 4 is the VIP detail reply, 6 is the single-course price reply, and 7 is
                    // the combination-course reply; each matches the code passed by its query
                    // method.
                    handleVipDetail(paramAnonymousMessage.obj.toString());
                    return;
                case 5:
                    payButton.setEnabled(true);
                    return;
                case 6:
                    handleCoursePrices(paramAnonymousMessage.obj.toString());
                    return;
                case 7:
                    handleGoodsDetail(paramAnonymousMessage.obj.toString());
                    break;

            }


        }
    };

    /**
     * Returns a bare intent; the start helpers below add the extras that readIntentExtras reads.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, WXPayEntryActivity.class);
    }

    /**
     * Does nothing once the activity is finishing, so after finish() any open dialog is left to
     * the window teardown.
     */
    public final void dismissLoadingMore() {
        if (isFinishing()) {
            return;
        }
        if (loadingMoreDialog != null && loadingMoreDialog.isShowing()) {
            loadingMoreDialog.dismiss();
        }
    }

    /**
     * Parses the VIP detail reply. On success it appends one goods row (icon, name, description),
     * shows the price and the optional discount, and reveals the content layout; each call appends
     * another row to layoutGoods.
     */
    @SuppressLint("WrongConstant")
    public final void handleVipDetail(String paramString) {
        ApiResponse localAPIResponse = new ApiResponse(paramString);
        if (ApiResponse.SUCCESS_CODE.equals(localAPIResponse.getCode())) {
            // The cast expects an Integer. For example, when the reply lacks "vipType" and
            // duration is 12, vipType becomes 12, which also unblocks payVip.
            this.vipType = (Integer) localAPIResponse.getOrDefault("vipType", this.duration);
            @SuppressLint("WrongConstant") View localView = View.inflate(this, R.layout.item_goods, null);
            ImageView localImageView = (ImageView) localView.findViewById(R.id.imgLogo);
            TextView localTextView1 = (TextView) localView.findViewById(R.id.txtGoodsName);
            TextView localTextView2 = (TextView) localView.findViewById(R.id.txtGoodsDes);
            paramString = (String) localAPIResponse.getOrDefault("orderIcon", "");
            String str1 = (String) localAPIResponse.getOrDefault("goodsName", "");
            String str2 = (String) localAPIResponse.getOrDefault("goodsDesc", "");
            String str3 = localAPIResponse.getString("price", "");
            // The icon path from the reply is appended to the media host; an empty "orderIcon"
            // leaves just the host.
            GlobalUtil.imageLoadNoDefault(localImageView, "https://media.service.example" + paramString);
            localTextView1.setText(str1);
            localTextView2.setText(str2);
            // The reply must contain "favorablePrice" as a Double; there is no default, so a
            // missing key fails on unboxing.
            this.favorablePrice = ((Double) localAPIResponse.get("favorablePrice")).doubleValue();
            // A value of 0 or below hides the discount row. For example, 5.0 shows the row with
            // the text "¥5.0", because a double is concatenated with its decimal point.
            if (this.favorablePrice <= 0.0D) {
                layoutFavorable.setVisibility(View.GONE);
            } else {
                layoutFavorable.setVisibility(View.VISIBLE);
            }
            this.priceValue = str3;
            textFavorablePrice.setText("¥" + this.favorablePrice);
            textPrice.setText("¥" + this.priceValue);
            layoutGoods.addView(localView);
            switchPriceView(true);
        } else {
            ToastUtil.showLongToast("获取商品详情失败！请重试！");
        }
    }

    /**
     * Inflates the course-style goods row with an icon and a name, and appends it to layoutGoods
     * without clearing earlier rows. Both course flows call it before they read any prices.
     */
    public final void addGoodsView(ApiResponse localAPIResponse) {
        @SuppressLint("WrongConstant") View localView = View.inflate(this, R.layout.item_combinationcoures_price, null);
        ImageView localImageView = (ImageView) localView.findViewById(R.id.imgLogo);
        TextView localTextView = (TextView) localView.findViewById(R.id.txtCourseName);
        String str1 = (String) localAPIResponse.getOrDefault("orderIcon", "");
        String str2 = (String) localAPIResponse.getOrDefault("goodsName", "");
        GlobalUtil.imageLoadNoDefault(localImageView, "https://media.service.example" + str1);
        localTextView.setText(str2);
        layoutGoods.addView(localView);
    }

    /**
     * Marks exactly the row equal to the argument as selected and clears every other row. If the
     * argument is not in payTypeLayouts, all rows end up unselected.
     */
    public final void selectPayTypeLayout(LinearLayout paramLinearLayout) {
        for (int i = 0; ; i++) {
            if (i >= payTypeLayouts.length) {
                return;
            }
            if (paramLinearLayout.equals(payTypeLayouts[i])) {
                payTypeLayouts[i].setSelected(true);
            } else {
                payTypeLayouts[i].setSelected(false);
            }
        }
    }

    /**
     * Shows a non-cancelable dark loading dialog and subscribes this activity to the default
     * EventBus. The isRegistered check stops a second order from registering twice, which EventBus
     * rejects; onDestroy undoes the registration.
     */
    public final void startWechatPay(ApiResponse paramAPIResponse) {
        showLoadingMore("正在拉起支付...", true);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Needs a non-empty "alipayRequest" in the order reply; without one, the page toasts and
     * closes. The sandbox task is chosen by the same setting that onAfterCreate uses to switch the
     * Alipay environment. Both tasks get this.handler.
     */
    public final void launchAlipay(ApiResponse response) {
        String requestInfo = (String) response.getOrDefault("alipayRequest", "");
        if (TextUtils.isEmpty(requestInfo)) {
            ToastUtil.showLongToast("支付失败!请重试或联系客服！");
            finish();
            return;
        }
        if (SettingUtil.isCanUseSandboxALiPay()) {
            // The sandbox task's pay() takes no argument, so requestInfo is not passed on this
            // path.
            SandboxAliPayTask alipayPayer = new SandboxAliPayTask(this, this.handler);
            alipayPayer.pay();
        } else {
            AliPayTask alipayPayer = new AliPayTask(this, this.handler);
            alipayPayer.pay(requestInfo);
        }
    }

    /**
     * Handles the combination-course reply (handler code 7). Success fills one goods row and the
     * prices, then shows the content. ERROR_CODE shows the server's message and closes the page,
     * while any other code only toasts.
     */
    public final void handleGoodsDetail(String response) {
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            addGoodsView(apiResponse);
            // The cast unboxes the Object as a Double, so the reply must hold a Double under this
            // key.
            favorablePrice = (double) apiResponse.get("favorablePrice");
            if (favorablePrice <= 0) {
                layoutFavorable.setVisibility(View.GONE);
            } else {
                layoutFavorable.setVisibility(View.VISIBLE);
            }
            priceValue = apiResponse.getString("price", "");
            textFavorablePrice.setText("¥" + favorablePrice);
            textPrice.setText("¥" + priceValue);
            switchPriceView(true);
        } else if (ApiResponse.ERROR_CODE.equals(apiResponse.getCode())) {
            ToastUtil.showLongToast(apiResponse.getMessage());
            finish();
        } else {
            ToastUtil.showLongToast("获取商品详情失败！请重试！");
        }
    }

    /**
     * Handles the single-course reply (handler code 6). It appends the goods row, fills up to two
     * plan options from "prices", wires their click listeners, and preselects option 0. An empty
     * or missing list ends the page with a toast.
     */
    @SuppressLint("HandlerLeak")
    public final void handleCoursePrices(String response) {
        ApiResponse apiResponse = new ApiResponse(response);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            addGoodsView(apiResponse);
            List<Map<String, Object>> priceData = (List<Map<String, Object>>) apiResponse.get("prices");
            if (priceData == null || priceData.isEmpty()) {
                ToastUtil.showToast(R.string.toast_course_no_support_hardpen);
                finish();
                return;
            }
            // The two arrays are created once and then reused; later calls overwrite keys 0 and 1.
            if (monthsByOption == null) {
                monthsByOption = new SparseIntArray();
                priceByOption = new SparseArray<>();
            }
            int i;
            String price;
            String originPrice;
            double discount;
            NumberFormat n;
            this.textDiscountOne = (TextView) this.findViewById(R.id.textDiscountOne);
            this.textPriceOne = (TextView) this.findViewById(R.id.textPriceOne);
            this.textOriginalPriceOne = (DeleteLineTextView) this.findViewById(R.id
                    .textOriginalPriceOne);
            this.layoutOptionOne = (FrameLayout) this.findViewById(R.id.layoutOptionOne);
            this.textDiscountTwo = (TextView) this.findViewById(R.id.textDiscountTwo);
            this.textPriceTwo = (TextView) this.findViewById(R.id.textPriceTwo);
            this.textOriginalPriceTwo = (DeleteLineTextView) this.findViewById(R.id
                    .textOriginalPriceTwo);
            this.layoutOptionTwo = (FrameLayout) this.findViewById(R.id.layoutOptionTwo);
            this.textConfirmPay = (TextView) this.findViewById(R.id.textPay1);//确认支付按钮
            // Each option card is (screen width − 57dp) / 2 wide, and the confirm button is
            // two-thirds of the screen. For example, on a 1080 px screen where dip2px(57) gives
            // 171, each card is 909 / 2 = 454 px (integer division) and the button is 720 px.
            i = ScreenUtils.getScreenWidth();
            int w = (i - DensityUtil.dip2px(this, 57)) / 2;
            LayoutUtils.setLayoutWidth(this.layoutOptionOne, w);
            LayoutUtils.setLayoutWidth(this.layoutOptionTwo, w);
            LayoutUtils.setLayoutWidth(this.textConfirmPay, 2 * i / 3);
            this.layoutOptionOne.setOnClickListener(this);
            this.layoutOptionTwo.setOnClickListener(this);
            this.textConfirmPay.setOnClickListener(this);
            //第一套时间与活动价格设置
            Map<String, Object> o = priceData.get(0);
            // A missing price becomes "". A missing months value falls back to 12; otherwise the
            // value must be an Integer for the cast.
            price = o.get("price") == null ? "" : String.valueOf(o.get("price"));
            originPrice = o.get("originalPrice") == null ? "" : o.get("originalPrice").toString();
            int months = o.get("months") == null ? 12 : (int) o.get("months");
            // The discount label is hidden when the prices match as strings or the original is empty
            // or the literal "0". This also keeps "0" out of the division below.
            if (price.equals(originPrice) || "0".equals(originPrice) || TextUtils.isEmpty(originPrice)) {
                this.textDiscountOne.setVisibility(View.GONE);
            } else {
                // Both strings must parse as numbers here, or parseDouble throws. The ratio is
                // multiplied by ten and cut to one decimal with RoundingMode.DOWN. For example,
                // price 68 and original 98 give 0.6938…, then 6.938…, shown as "6.9折".
                discount = (Double.parseDouble(price) / Double.parseDouble(originPrice));
                n = NumberFormat.getNumberInstance();
                n.setMaximumFractionDigits(1);
                n.setRoundingMode(RoundingMode.DOWN);
                this.textDiscountOne.setText(n.format(discount * 10) + "折");
                this.textDiscountOne.setVisibility(View.VISIBLE);
            }
            // The struck-through original price is set even when the discount label is hidden.
            this.textOriginalPriceOne.setText(String.format("¥%s", originPrice));
            this.textPriceOne.setText(price);
            this.textConfirmPay.setText("确认支付：¥" + price + "元");
            this.textOriginalPriceOne.getPaint().setAntiAlias(true);//抗锯齿
            this.priceValue = logId;
            // Option 0 is the default choice, so selectedMonths and the confirm text both match it
            // until the user taps option 2.
            this.monthsByOption.put(0, months);
            this.priceByOption.put(0, price);
            this.selectedMonths = months;
            //第二套课程价格设置
            if (priceData.size() > 1) {
                o = priceData.get(1);
                price = o.get("price") == null ? "" : String.valueOf(o.get("price"));
                originPrice = o.get("originalPrice") == null ? "" : o.get("originalPrice").toString();
                months = o.get("months") == null ? 24 : (int) o.get("months");
                if (price.equals(originPrice) || "0".equals(originPrice) || TextUtils.isEmpty(originPrice)) {
                    this.textDiscountTwo.setVisibility(View.GONE);
                } else {
                    // The same formula as option one, with the factor of ten applied before
                    // formatting.
                    discount = (Double.parseDouble(price) / Double.parseDouble(originPrice)) * 10;
                    n = NumberFormat.getNumberInstance();
                    n.setMaximumFractionDigits(1);
                    n.setRoundingMode(RoundingMode.DOWN);
                    this.textDiscountTwo.setText(n.format(discount) + "折");
                    this.textDiscountTwo.setVisibility(View.VISIBLE);
                }
                this.textOriginalPriceTwo.setText(String.format("¥%s", originPrice));
                this.textPriceTwo.setText(price);
                this.textOriginalPriceTwo.getPaint().setAntiAlias(true);//抗锯齿
                this.monthsByOption.put(1, months);
                this.priceByOption.put(1, price);
                this.layoutOptionTwo.setVisibility(View.VISIBLE);
            }
            // Ends this flow with layoutContent hidden and layoutEmpty shown, the opposite of the
            // VIP and combination flows.
            switchPriceView(false);
        } else if (ApiResponse.ERROR_CODE.equals(apiResponse.getCode())) {
            ToastUtil.showLongToast(apiResponse.getMessage());
            finish();
        } else {
            ToastUtil.showLongToast("获取商品详情失败！请重试！");
        }
    }

    /**
     * true shows layoutContent and hides layoutEmpty; false does the reverse.
     */
    public final void switchPriceView(boolean paramBoolean) {
        if (paramBoolean) {
            layoutContent.setVisibility(View.VISIBLE);
            layoutEmpty.setVisibility(View.GONE);
            return;
        }
        layoutContent.setVisibility(View.GONE);
        layoutEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Posts courseId, logId, token and time. The reply arrives on the handler as code 7. A thrown
     * exception is only printed, so the page shows no change.
     */
    public final void queryCombinationPrice() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("courseId", courseId);
            apiResponse.put("logId", logId);
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.toUrlParams(),
                    "https://api.service.example/api/app/coursePay/searchCombinationCoursePrice", handler, 7, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts courseId with version 2, token and time. The reply arrives as code 6 and is handled by
     * handleCoursePrices.
     */
    public final void queryCourseOrder() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("courseId", courseId);
            apiResponse.put("version", 2);
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(apiResponse.toUrlParams(),
                    "https://api.service.example/api/app/coursePay/searchCourseOrderDetail", handler, 6, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void queryVipOrder() {
        try {
            ApiResponse localAPIResponse = new ApiResponse();
            // A user whose identity is "vip" or whose buyVip flag is "1" always requests -12.
            // Because duration is also set to -12, handleVipDetail falls back to -12 when the
            // reply has no "vipType".
            if (("vip".equals(SettingUtil.getUserInfo(MyApplication.getContext()).getIdentity()))
                    || ("1".equals(SettingUtil.getUserInfo(MyApplication.getContext()).getBuyVip()))) {
                localAPIResponse.put("vipType", -12);
                this.duration = -12;
            } else {
                localAPIResponse.put("vipType", this.duration);
            }

            localAPIResponse.put("token", SettingUtil.getUserToken());
            localAPIResponse.put("currentTime", GlobalUtil.getCurrentTime());
            // The reply is posted back as code 4 and is handled by handleVipDetail.
            HttpUtil.sendPostEncode(localAPIResponse.toUrlParams(), "https://api.service.example/api/app/vipPay/android" +
                    "/searchVipOrderDetail", this.handler, 4, getRequestTag());
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    public final void payVip(String paramString) {
        // A null or empty pay type and an unset vipType (0) each stop with a toast before any
        // request is sent.
        if ((paramString != null) && (!"".equals(paramString))) {
            if (this.vipType == 0) {
                ToastUtil.show(this, "请选择一项付款");
                return;
            }
            // This dialog is dismissed by handler case 3, or by case 0 when the request ends
            // without a reply.
            this.loadingDialog = new LoadingDialog(this);
            this.loadingDialog.show();
            try {
                ApiResponse localAPIResponse = new ApiResponse();
                localAPIResponse.put("appIden", "00");
                localAPIResponse.put("payType", paramString);
                localAPIResponse.put("vipType", this.vipType);
                localAPIResponse.put("token", SettingUtil.getUserToken());
                localAPIResponse.put("currentTime", GlobalUtil.getCurrentTime());
                // Reads the field payType rather than the parameter; onClick passes the field, so
                // the two match.
                if (this.alipayPayType.equals(this.payType)) {
                    localAPIResponse.put("alipayVersion", 2);
                }
                HttpUtil.sendPostEncode(localAPIResponse.toUrlParams(), "https://api.service.example/api/app/vipPay/android" +
                        "/vipOrderReadyPay", this.handler, 3, getRequestTag());
                // Disabling the button stops the text button's click listener from firing again
                // until a handler case re-enables it.
                this.payButton.setEnabled(false);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            return;
        }
        ToastUtil.show(this, "请选择一种支付方式");
    }

    /**
     * 支付组合课程
     */
    public final void payCombinationCourse(String payType) {
        // The parameter hides the field of the same name, so the Alipay check below uses
        // this.payType. The reply goes to handler case 3, like the other order requests.
        try {
            if ((payType != null) && (!"".equals(payType))) {
                ApiResponse apiResponse = new ApiResponse();
                apiResponse.put("token", SettingUtil.getUserToken());
                apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
                apiResponse.put("payType", payType);
                apiResponse.put("courseId", this.courseId);
                apiResponse.put("logId", this.logId);
                apiResponse.put("appIden", "00");
                if (this.alipayPayType.equals(this.payType)) {
                    apiResponse.put("alipayVersion", 2);
                }
                HttpUtil.sendPostEncode(apiResponse.toUrlParams(), "https://api.service" +
                        ".example/api/app/coursePay/combinationCourseOrderReadyPay", this.handler, 3, getRequestTag());
                this.payButton.setEnabled(false);
                return;
            }
            ToastUtil.show(this, "请选择一种支付方式");
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Orders the single course for the currently selected option by sending selectedMonths. An
     * empty pay type only toasts, and an exception is only printed.
     */
    public final void payCourse(String pyaType) {
        try {
            if ((pyaType != null) && (!"".equals(pyaType))) {
                ApiResponse apiResponse = new ApiResponse();
                apiResponse.put("token", SettingUtil.getUserToken());
                apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
                apiResponse.put("payType", pyaType);
                apiResponse.put("courseId", this.courseId);
                apiResponse.put("appIden", "00");
                apiResponse.put("months", this.selectedMonths);
                if (this.alipayPayType.equals(this.payType)) {
                    apiResponse.put("alipayVersion", 2);
                }
                HttpUtil.sendPostEncode(apiResponse.toUrlParams(), "https://api.service.example/api/app/coursePay/courseOrderReadyPay", this.handler, 3, getRequestTag());
                this.payButton.setEnabled(false);
                return;
            }
            ToastUtil.show(this, "请选择一种支付方式");
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Builds the views, wires their listeners, and passes the launching intent to the WeChat API
     * so that a result carried by that intent reaches onResp.
     */
    @Override
    public void initView() {
        initViews();
        setListener();
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this);
    }

    /**
     * Sets up the shared pay UI, preselects the first pay row with defaultPayType, and then sends
     * exactly one detail query. No courseId means VIP; otherwise isCombinationCourse picks between
     * the two course queries.
     */
    public void initViews() {
        ((TextView) findViewById(R.id.txtTitle)).setText("支付信息确认");
        textPrice =  findViewById(R.id.txtPriceValue);
        payButton = findViewById(R.id.textPay);
        textFavorablePrice = findViewById(R.id.txtFavorablePrice);
        layoutAgreement = findViewById(R.id.layoutAgreement);
        // The agreement link is a TextView created in code and added to layoutAgreement, which
        // handles the click.
        TextView agreementView = new TextView(this);
        agreementView.setText("服务协议");
        agreementView.setTextSize(16);
        agreementView.setTextColor(getResources().getColor(R.color.colorAccent));
        layoutAgreement.addView(agreementView);
        layoutPayTypeOne = findViewById(R.id.layoutPayTypeOne);
        layoutPayTypeTwo = findViewById(R.id.layoutPayTypeTwo);
        layoutPayTypeThree = findViewById(R.id.layoutPayTypeThree);
        // The array holds the rows selectPayTypeLayout toggles; the third row is hidden just
        // below.
        payTypeLayouts = new LinearLayout[]{layoutPayTypeOne, layoutPayTypeTwo, layoutPayTypeThree};
        layoutGoods = findViewById(R.id.layoutGoods);
        layoutFavorable = findViewById(R.id.layoutFavorable);
        layoutContent = findViewById(R.id.layoutContent);
        layoutEmpty = findViewById(R.id.layoutEmpty);
        layoutPayTypeThree.setVisibility(View.GONE);
        layoutPayTypeOne.setSelected(true);
        payType = defaultPayType;
        if (TextUtils.isEmpty(courseId)) {
            queryVipOrder();
        } else if (isCombinationCourse) {
            // The combination query needs logId too; without it the page only toasts and stays
            // without details.
            if (TextUtils.isEmpty(courseId) || TextUtils.isEmpty(logId)) {
                ToastUtil.showToast("加载失败，请稍后重试!");
                return;
            }
            queryCombinationPrice();
        } else {
            queryCourseOrder();
        }
    }

    /**
     * Reads the intent extras that initViews later depends on.
     */
    @Override
    public void initData() {
        readIntentExtras();
    }

    @Override
    public void initListener() {

    }


    /**
     * Keeps one non-cancelable dialog for the life of the page. The title is updated on every
     * call, but the theme is applied only when the dialog is not already showing.
     */
    @SuppressLint("WrongConstant")
    public final void showLoadingMore(String paramString, boolean paramBoolean) {
        if (isFinishing()) {
            return;
        }
        if (this.loadingMoreDialog == null) {
            this.loadingMoreDialog = new LoadingMoreDialog(this, R.style
                    .loading_more_dialog_not_darktheme);
            this.loadingMoreDialog.setCancelable(false);
        }
        this.loadingMoreDialog.setTitle(paramString);
        if (!this.loadingMoreDialog.isShowing()) {
            this.loadingMoreDialog.setDarkTheme(paramBoolean);
            this.loadingMoreDialog.show();
        }
    }

    /**
     * Only the first two pay-type rows get a listener. The course option cards and textPay1 are
     * wired later in handleCoursePrices.
     */
    public void setListener() {
        layoutAgreement.setOnClickListener(this);
        payButton.setOnClickListener(this);
        layoutPayTypeOne.setOnClickListener(this);
        layoutPayTypeTwo.setOnClickListener(this);
    }

    /**
     * Dispatches by view id: the pay-type rows set payType and the highlight; the pay buttons
     * start an order; the option cards switch the course plan.
     */
    @Override
    public void onClick(@SuppressLint("WrongConstant") View paramView) {
        switch (paramView.getId()) {
            case R.id.layoutPayTypeOne:
                this.payType = defaultPayType;
                selectPayTypeLayout((LinearLayout) paramView);
                return;
            case R.id.textPay:
                this.isPayClicked = true;
                // Routes by the same rules as initViews: no courseId means VIP, then combination
                // versus single course.
                if ((this.courseId == null) || ("".equals(this.courseId))) {
                    payVip(this.payType);
                    return;
                }
                if (this.isCombinationCourse) {
                    payCombinationCourse(this.payType);
                    return;
                }
                payCourse(this.payType);
                return;
            case R.id.layoutPayTypeTwo:
                this.payType = this.alipayPayType;
                selectPayTypeLayout((LinearLayout) paramView);
                return;
            case R.id.layoutPayTypeThree:
                this.payType = this.wechatPayType;
                selectPayTypeLayout((LinearLayout) paramView);
                return;
            case R.id.layoutAgreement:
                Html5Activity.startWithZoom(this, "https://www.service.example/pandora/vip-agreement.jsp"
                        , "示例学堂服务协议", 310, 6);
                return;
            case R.id.layoutOptionOne:
                // Tapping the card that is already selected does nothing. Otherwise the
                // backgrounds swap and the confirm text shows that option's price. For example,
                // with options of 12 and 24 months, tapping card two sets selectedMonths to 24 and
                // the price to priceByOption.get(1).
                if (this.selectedMonths == this.monthsByOption.get(0)) {
                    break;
                }
                this.layoutOptionOne.setBackgroundResource(R.drawable.bg_wh_round4_main);
                this.layoutOptionTwo.setBackgroundResource(R.drawable.bg_wh_round4);
                this.selectedMonths = this.monthsByOption.get(0);
                this.textConfirmPay.setText("确认支付：¥" + this.priceByOption.get(0) + "元");
                break;
            case R.id.layoutOptionTwo:
                if (this.selectedMonths == this.monthsByOption.get(1)) {
                    break;
                }
                this.layoutOptionTwo.setBackgroundResource(R.drawable.bg_wh_round4_main);
                this.layoutOptionOne.setBackgroundResource(R.drawable.bg_wh_round4);
                this.selectedMonths = this.monthsByOption.get(1);
                this.textConfirmPay.setText("确认支付：¥" + this.priceByOption.get(1) + "元");
                break;
            case R.id.textPay1:
                // A user without a token gets the login popup anchored to this button, and no
                // order is sent.
                if (TextUtils.isEmpty(SettingUtil.getUserToken())) {
                    new LoginPopupWindow(this).show(paramView);
                    ToastUtil.showToast("请先登录!");
                    break;
                }
                // Uses payButton's enabled state as the in-flight flag, so this confirm button is
                // also blocked while an order request is pending.
                if (!this.payButton.isEnabled()) {
                    break;
                }
                this.isPayClicked = true;
                this.payCourse(this.payType);
                break;
            default:
                break;
        }
    }

    /**
     * Undoes the EventBus registration that startWechatPay may have made, so the bus keeps no
     * reference to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        dismissLoadingMore();
    }

    /**
     * Starts the VIP flow: no courseId is set, and duration becomes the requested vipType.
     */
    public static void startWithDuration(Context context, int duration) {
        Intent intent = createIntent(context);
        intent.putExtra("duration", duration);
        context.startActivity(intent);
    }

    /**
     * Starts a course flow; with isCombinationCourse true, initViews needs both courseId and
     * logId.
     */
    public static void startWithCombinationCourse(Context context, String courseId,
                                                  String logId, boolean isCombinationCourse) {
        Intent intent = createIntent(context);
        intent.putExtra("courseId", courseId);
        intent.putExtra("logId", logId);
        intent.putExtra("combinationCourse", isCombinationCourse);
        context.startActivity(intent);
    }

    /**
     * Returns the intent instead of starting it, so the caller chooses how to launch it.
     */
    public static Intent createCourseIntent(Context context, String courseId, String courseName,
                                            String discountPrice, String originalPrice) {
        Intent intent = createIntent(context);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("price", discountPrice);
        intent.putExtra("originalprice", originalPrice);
        return intent;
    }

    /**
     * Replaces the stored intent so later getIntent() calls see the new one, then passes it to the
     * WeChat API, which may call onResp.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this);
    }

    /**
     * Incoming WeChat requests need no handling on this page.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only responses whose type equals 5 are handled; all others are ignored.
        if (baseResp.getType() == 5) {
            // Error codes other than 0, -1 and -2 fall through here with no action.
            if (isPayClicked) {
                if (baseResp.errCode == -1) {//支付异常
                    ToastUtil.show(this, "支付失败");
                    payButton.setEnabled(true);
                } else if (baseResp.errCode == -2) {//支付取消
                    ToastUtil.show(this, "支付已取消");
                    payButton.setEnabled(true);
                } else if (baseResp.errCode == 0) {//支付成功
                    ToastUtil.show(this, "支付成功");
                    Intent intent = new Intent(this, PaySuccessActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                // An instance where the pay button was not pressed broadcasts the error code as a
                // PayEvent for other subscribers and closes itself.
                PayEvent localPayEvent = new PayEvent(baseResp.errCode);
                EventBus.getDefault().post(localPayEvent);
                finish();
            }
        }
    }

    /**
     * 初始化数据
     */
    public final void readIntentExtras() {
        // Missing extras leave courseId and logId null, the combination flag false, and duration
        // 12, which leads initViews to the VIP flow.
        Intent intent = getIntent();
        if (intent != null) {
            this.courseId = intent.getStringExtra("courseId");
            this.logId = intent.getStringExtra("logId");
            this.isCombinationCourse = intent.getBooleanExtra("combinationCourse", false);
            this.duration = intent.getIntExtra("duration", 12);
        }
    }

    /**
     * 用订单信息发起支付
     */
    public void startOrderPay(ApiResponse paramAPIResponse) {
        // Handles both the default pay type and its order reply; the reply is handed to
        // WeiXinPayer unchanged.
        this.payClass = new WeiXinPayer(this);
        this.payClass.pay(paramAPIResponse);
    }

    @Override
    public void onAfterCreate() {
        super.onAfterCreate();
        // Switching Alipay to sandbox here, during creation, takes effect before any order can
        // launch a payer, and it follows the same setting that launchAlipay checks.
        if (SettingUtil.isCanUseSandboxALiPay()) {
            //设置ALipay的使用环境为沙箱环境
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
        setStatusBarDark(false);
    }

    /**
     * Supplies the content layout whose views initViews and handleCoursePrices look up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_wxpayentry;
    }
}
