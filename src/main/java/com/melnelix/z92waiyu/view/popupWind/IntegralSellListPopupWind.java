/*
 * Shows a bottom popup that loads a list of point packages from the server and sells the chosen
 * one through WeChat or Alipay. The constructor builds the views, requests the package list and
 * registers with EventBus; the list response reaches setData through the shared handler, which
 * fills the grid and enables the pay button. Tapping pay needs the agreement box checked, then
 * sends an order request whose reply comes back to the handler and is passed to the channel
 * recorded when the order was sent. Alipay results come back as handler messages, while WeChat
 * results arrive through onResp or a PayEvent, both ending in setResult. Dismissing unregisters
 * from EventBus, restores the screen alpha and drops pending handler messages.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.EnvUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BasePromptActivity;
import com.melnelix.z92waiyu.base.event.PayEvent;
import com.melnelix.z92waiyu.base.event.UpdateUserInfoEvent;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.LoadingDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import wxpay.WeiXinPayer;

import alipay.AliPayTask;
import alipay.PayResult;
import alipay.SandboxAliPayTask;

import app.download.ui.ProductAdapter;

public class IntegralSellListPopupWind extends PopupWindow implements
        View.OnClickListener, IWXAPIEventHandler {

    /**
     * Message codes for the handler below; ORDER_READY_PAY and INTEGRAL_SELL_LIST are handed to
     * HttpUtil so each server reply lands in its own case.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private static final int ORDER_READY_PAY = 3;
    private static final int INTEGRAL_SELL_LIST = 4;
    private GridView gv_sell;
    private LinearLayout ll_wechat_pay;
    private LinearLayout ll_ali_pay;
    private LinearLayout ll_huawei_pay;
    private ProductAdapter adapter;
    private TextView tv_pay;
    private View ll_content;
    private ProgressBar pb_loading;
    private Context mContext;
    private LoadingMoreDialog moreDialog;
    private LoadingDialog loadingDialog;
    private TextView tv_title;
    private CheckBox cb_agreement;
    private LinearLayout[] payTypeArr;
    private WeiXinPayer weiXinPay;
    /**
     * Created on the thread that builds the popup, so every case may touch views directly; it is
     * the single place where network replies and Alipay results are handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 is not one of the named flags; it only closes the loading dialog and
                // shows a toast from a string resource.
                case 0:
                    ToastUtil.showToast(2131755843);
                    showLoadingView(false);
                    break;
                case SDK_PAY_FLAG:
                    // The message object is read as a string map and wrapped in PayResult; "9000"
                    // and "8000" are the Alipay result codes for success and pending confirmation,
                    // and anything else counts as a failure.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast("支付成功");
                        // Success asks other screens to refresh user data and closes the popup;
                        // the pay button is then re-enabled at the end of the case whatever the
                        // outcome.
                        EventBus.getDefault()
                                .post(new UpdateUserInfoEvent(3));
                        dismiss();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 支付结果确认中
                        ToastUtil.showToast("支付结果确认中");
                    } else {
                        // 支付失败
                        ToastUtil.showToast("支付失败");
                        tv_pay.setEnabled(true);
                        LogUtil.e(payResult.getResultInfo());
                    }
                    tv_pay.setEnabled(true);
                    break;
                case SDK_CHECK_FLAG:
                    // Shows the install hint only when the boolean carried in the message is true.
                    boolean installAlipay = (boolean) msg.obj;
                    if (installAlipay) {
                        ToastUtil.showToast("请确认您的支付宝是否正确安装");
                    }
                    break;
                case ORDER_READY_PAY:
                    showLoadingView(false);
                    // The reply body is parsed again here; "0000" is the only code that proceeds
                    // to a payment channel, and every other code re-enables the pay button so the
                    // user can retry.
                    ApiResponse response = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(response.getCode())) {
                        // The pay mode recorded when the order was sent is used, so switching the
                        // pay type while the request is in flight keeps the order on its channel.
                        String mode = orderPayMode;
                        if (ALI_PAY.equals(mode)) {
                            payOrder = (String) response.get("order");
                            AliPay(response);
                        } else if (WEI_XIN.equals(mode)) {
                            payOrder = (String) response.get("order");
                            weiXinPay(response);
                        } else if (HUA_WEI.equals(mode)) {
                            payOrder = (String) response.get("order");
                            huaWeiPay(response);
                        } else {
                            ToastUtil.showToast("未知错误请重试！");
                            tv_pay.setEnabled(true);
                        }
                    } else {
                        ToastUtil.showToast("获取订单失败！请重试！");
                        tv_pay.setEnabled(true);
                    }

                    break;
                case INTEGRAL_SELL_LIST:
                    setData(msg.obj.toString());
                    break;
            }
        }
    };
    /**
     * Pay type codes sent to the server as "payType" and compared against payMode and
     * orderPayMode.
     */
    private String ALI_PAY = "2";
    private String WEI_XIN = "4";
    private String HUA_WEI = "6";
    /**
     * Channel currently selected in the UI; set to WEI_XIN in initView and changed by onClick.
     */
    private String payMode;
    private String payOrder;
    /**
     * Snapshot of payMode taken when the order request is sent, read back when the reply arrives.
     */
    private String orderPayMode;


    public IntegralSellListPopupWind(Context context) {
        super(context);
        this.mContext = context;
        init();
        sendRequest();
        // Passes the hosting Activity's intent to the WeChat API with this popup as handler, so
        // onResp runs if that intent carries a WeChat response; the context must be an Activity or
        // the cast fails.
        WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
                .handleIntent(((Activity) mContext).getIntent(), this);
        // Registration comes last and is undone only by the dismiss listener set in init.
        EventBus.getDefault().register(this);
    }

    /**
     * Takes the signed order string from "alipayRequest"; an empty or missing value shows a long
     * toast and closes the popup instead of calling the SDK.
     */
    private void AliPay(ApiResponse response) {
        String orderStr = (String) response.getOrDefault("alipayRequest", "");
        if (TextUtils.isEmpty(orderStr)) {
            ToastUtil.showLongToast("支付失败!请重试或联系客服！");
            dismiss();
            return;
        }
        // In sandbox mode the order string is not passed to the task; in both modes the handler is
        // given so the result can come back as an SDK_PAY_FLAG message.
        if (SettingUtil.isCanUseSandboxALiPay()) {
            new SandboxAliPayTask((Activity) mContext, handler).pay();
        } else {
            new AliPayTask((Activity) mContext, handler).pay(orderStr);
        }
    }

    private void cancelLoadingMoreDialog() {
        if (moreDialog != null
                && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the method returns before any content, size or dismiss listener is
        // set.
        if (inflater == null) {
            return;
        }
        @SuppressLint("InflateParams") View view = inflater.inflate(2131493718,
                null);
        initView(view);
        setListener();

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(2131821342);
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 点击外部消失
        this.setFocusable(true);

        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 设置消失监听
        this.setOnDismissListener(() -> {
            // Undoes the constructor's EventBus registration and the 0.7 dimming applied in show;
            // clearing the handler stops late network replies or pay results from touching views
            // that are gone.
            EventBus.getDefault().unregister(IntegralSellListPopupWind.this);
            PopUpWindowUtil.setBackgroundAlpha(mContext, 1f);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    private void initView(View view) {
        gv_sell = view.findViewById(R.id.gv_sell);
        ll_wechat_pay = view.findViewById(R.id.ll_wechat_pay);
        ll_ali_pay = view.findViewById(R.id.ll_ali_pay);
        ll_huawei_pay = view.findViewById(R.id.ll_huawei_pay);
        ll_content = view.findViewById(R.id.ll_content);
        pb_loading = view.findViewById(R.id.pb_loading);
        tv_pay = view.findViewById(R.id.tv_pay);
        tv_title = view.findViewById(R.id.tv_title);
        cb_agreement = view.findViewById(R.id.cb_agreement);

        // Order of the pay layouts that setPayType walks to keep exactly one selected.
        payTypeArr = new LinearLayout[]{ll_wechat_pay, ll_ali_pay, ll_huawei_pay};

        SpanUtils.with(cb_agreement)
                .append("阅读并同意")
                .append("《积分购买声明》")
                .setClickSpan(GeneralUtils.getColors(2131099707), false, v -> {
                    // The statement link comes from SharedPreferences under "buyStatement" and
                    // falls back to an empty string when none was stored.
                    String urlIntegralSell = SPUtils.getInstance().getString("buyStatement", "");
                    BasePromptActivity.startWithContent(mContext, 2131493542, "《积分购买声明》", urlIntegralSell);
                })
                .create();
        // Switches the Alipay SDK to its sandbox environment before any payment starts, matching
        // the sandbox task chosen in AliPay.
        if (SettingUtil.isCanUseSandboxALiPay()) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }
        // The Huawei option is hidden and setListener gives it no click listener, so only WeChat
        // and Alipay can be chosen.
        ll_huawei_pay.setVisibility(View.GONE);
        // The selected look and payMode are set together so the default UI and the value sent to
        // the server agree.
        ll_wechat_pay.setSelected(true);
        payMode = WEI_XIN;
    }

    /**
     * Despite its name, this only checks the agreement box: it returns true when it is checked,
     * otherwise it shows a short toast and returns false.
     */
    private boolean isCanLogin() {
        if (cb_agreement.isChecked()) {
            return true;
        }
        ToastUtils.showShort("同意《积分购买声明》才能进行购买!");
        return false;
    }

    private void huaWeiPay(ApiResponse response) {
        // Huawei payment is not implemented.
    }

    private void sendReadyPayRequest() {
        if (TextUtils.isEmpty(payMode)) {
            ToastUtil.showToast("请选择一种支付方式");
            return;
        }
        // Nothing happens while the adapter is null, that is before setData has loaded the list.
        if (adapter != null) {
            Map item = adapter.getSelectedItem();
            if (item == null) {
                ToastUtil.showToast("异常!");
                dismiss();
                return;
            }
            // A selected item without an "id" is treated like no selection: toast and dismiss
            // rather than sending an empty integralId.
            String id = item.get("id") == null ? "" : item.get("id").toString();
            if (TextUtils.isEmpty(id)) {
                ToastUtil.showToast("异常!");
                dismiss();
                return;
            }
            showLoadingView(true);
            try {
                ApiResponse request = new ApiResponse();
                request.put("token", SettingUtil.getUserToken());
                request.put("currentTime", GlobalUtil.getCurrentTime());
                request.put("integralId", id);
                request.put("payType", payMode);
                // Recorded in the same step as payType so the reply is matched to the channel that
                // was actually requested.
                orderPayMode = payMode;
                request.put("appIden", "00");
                // Only Alipay orders carry "alipayVersion".
                if (ALI_PAY.equals(payMode)) {
                    request.put("alipayVersion", 2);
                }
                HttpUtil.sendPostEncode(request.toJson(),
                        "https://api.app.example/api/app/integral/integralReadyPay", handler, ORDER_READY_PAY,
                        GeneralUtils.getTagByContext(mContext));
                // Disabling the button blocks a second order while one is pending; the handler or
                // setResult enables it again on failure or cancellation.
                tv_pay.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
                // If building or sending the request throws, only the loading dialog is closed.
                showLoadingView(false);
            }
        }
    }

    /**
     * Requests the package list; the reply goes to the INTEGRAL_SELL_LIST case and then setData,
     * and a thrown exception is only printed, leaving the progress bar shown.
     */
    private void sendRequest() {
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.put("system", "0");
            HttpUtil.sendPostEncode(request.toJson(),
                    "https://api.app.example/api/app/integral/integralSellList", handler, INTEGRAL_SELL_LIST,
                    true,
                    GeneralUtils.getTagByContext(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String data) {
        // Skips processing when no context is held.
        if (mContext == null) {
            return;
        }
        ApiResponse response = new ApiResponse(data);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            List<Map<String, Object>> list = response.getList();
            // A successful reply with no packages is treated as a load failure and closes the
            // popup.
            if (list == null || list.isEmpty()) {
                ToastUtil.showToast("数据加载失败,请稍后再试!");
                dismiss();
                return;
            }
            String title = response.getString("title", "特惠！请选择购买的积分数量：");
            tv_title.setText(title);

            adapter = new ProductAdapter(list, mContext);
            // Each selection change rewrites the pay button text with the item's price, for
            // example price 30 gives "确认支付：¥30元".
            adapter.setListener(price -> tv_pay.setText("确认支付：" + "¥" + price + "元"));
            // Index 0 is selected first and the button text below uses list.get(0), so the initial
            // price matches the highlighted item; a missing price shows "¥0元".
            adapter.setSelectedIndex(0);
            gv_sell.setAdapter(adapter);

            ll_content.setVisibility(View.VISIBLE);
            pb_loading.setVisibility(View.GONE);

            Map item = list.get(0);
            String price = item.get("price") == null ? "0" : item.get("price").toString();
            tv_pay.setText("确认支付：" + "¥" + price + "元");
            tv_pay.setEnabled(true);
            // The pay click listener is attached only here, so paying is impossible until a list
            // has loaded.
            tv_pay.setOnClickListener(this);
        } else if (ApiResponse.CODE_NEED_LOGIN.equals(response.getCode())) {
            // A login-required code opens a login popup anchored to the grid instead of showing
            // the list.
            new LoginPopupWindow(mContext).show(gv_sell);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    private void setListener() {
        ll_wechat_pay.setOnClickListener(this);
        ll_ali_pay.setOnClickListener(this);
    }


    /**
     * Selects the layout equal to the one passed and clears the selected state on the others.
     */
    private void setPayType(LinearLayout selectPayType) {
        for (LinearLayout payType : payTypeArr) {
            if (selectPayType.equals(payType)) {
                payType.setSelected(true);
            } else {
                payType.setSelected(false);
            }
        }
    }

    /**
     * Uses WeChat error codes: -1 failure and -2 cancellation re-enable the pay button, 0
     * refreshes user info and dismisses; any other code is ignored and leaves the button as it
     * was.
     */
    private void setResult(int code) {
        if (code == -1) {
            ToastUtil.showToast("支付失败");
            tv_pay.setEnabled(true);
        } else if (code == -2) {
            ToastUtil.showToast("支付已取消");
            tv_pay.setEnabled(true);
        } else if (code == 0) {
            ToastUtil.showToast("支付成功");
            EventBus.getDefault()
                    .post(new UpdateUserInfoEvent(3));
            dismiss();
        }
    }

    /**
     * @param message 显示消息
     * @param dark    是否暗色
     */
    private void showLoadingMoreDialog(String message,
                                       boolean dark) {
        // The dialog is created once and kept; later calls only change its title, and the theme is
        // applied only when it is not already showing.
        if (moreDialog == null) {
            moreDialog = new LoadingMoreDialog(mContext,
                    2131821329);
            moreDialog.setCancelable(false);
        }
        moreDialog.setTitle(message);
        if (!moreDialog.isShowing()) {
            moreDialog.setDarkTheme(dark);
            moreDialog.show();
        }
    }

    private void showLoadingView(boolean show) {
        if (show) {
            // Each show builds a new dialog and replaces the field, so a hide dismisses only the
            // dialog from the most recent show.
            loadingDialog = new LoadingDialog(mContext);
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Pay layout clicks update payMode and the highlight together.
        switch (v.getId()) {
            case R.id.ll_wechat_pay:
                payMode = WEI_XIN;
                setPayType((LinearLayout) v);
                break;
            case R.id.ll_ali_pay:
                payMode = ALI_PAY;
                setPayType((LinearLayout) v);
                break;
            case R.id.ll_huawei_pay:
                payMode = HUA_WEI;
                setPayType((LinearLayout) v);
                break;
            case R.id.tv_pay:
                // The agreement check runs before any order request is built.
                if (!isCanLogin()) {
                    return;
                }
                sendReadyPayRequest();
                break;
            default:
                break;
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are handled; other WeChat command types are ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            setResult(resp.errCode);
        }
    }

    /**
     * Runs on the main thread so setResult can touch views, and only between the constructor's
     * registration and dismissal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent event) {
        setResult(event.getErrCode());
    }

    public void show(View parent) {
        // Dims the activity to 0.7 alpha before showing at the bottom; the dismiss listener
        // restores it to 1.
        PopUpWindowUtil.setBackgroundAlpha(mContext, 0.7f);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void weiXinPay(ApiResponse response) {
        // A new payer is built for each order and given the order reply; the outcome returns
        // through onResp or onPayEvent, which both call setResult.
        weiXinPay = new WeiXinPayer(mContext);
        weiXinPay.pay(response);
    }

}
