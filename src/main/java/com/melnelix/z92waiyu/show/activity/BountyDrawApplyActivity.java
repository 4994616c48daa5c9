/*
 * Lets the user withdraw their reward balance to a saved payout account. On load it posts a query
 * for the saved account and the balance. One shared Handler routes every reply by msg.what (1
 * account query, 2 account save, 3 withdrawal request, 0 failure), and it closes the loading
 * dialog before dispatching. The fields accountName, cashAccount and balance are shared by the
 * amount validator, by the container that swaps between the input and info layouts, and by the
 * submit path. A withdrawal needs a filled account and an amount of at least 10, then a
 * confirmation dialog; on success it posts RefreshRewardEvent and closes the screen.
 */
package com.melnelix.z92waiyu.show.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.RefreshRewardEvent;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import org.greenrobot.eventbus.EventBus;

import api.ApiResponse;

public class BountyDrawApplyActivity extends BaseWhiteStatusActivity implements View.OnClickListener {


    /**
     * Holds exactly one inflated child at a time, either the account input form or the account
     * info row; both show methods clear it before adding.
     */
    public LinearLayout cashContainer;
    public EditText amountEdit;
    public TextView maxAmountView, balanceText, submitButton;

    /**
     * Filled by the account query and updated only after a successful save; an empty cashAccount
     * keeps the submit button disabled in checkAmount.
     */
    public String accountName, cashAccount;
    /**
     * Stays 0 until the account query succeeds; it is the upper bound used to clamp the amount in
     * both checkAmount and confirmWithdraw.
     */
    public double balance = 0;

    public LoadingMoreDialog loadingDialog;

    /**
     * A null context is ignored silently, so no activity is started.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BountyDrawApplyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bounty_cash_apply;
    }

    @Override
    public void loadData() {
        requestCashAccount();
    }

    @Override
    public void initEvent() {
        super.initEvent();
        setListener();
    }

    /**
     * Submit starts disabled, and after that only checkAmount changes its state, on every text
     * change of the amount field.
     */
    public final void setListener() {
        submitButton.setOnClickListener(this);
        maxAmountView.setOnClickListener(this);

        submitButton.setEnabled(false);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                checkAmount(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sets the submit button's state from the typed amount. With a balance of 50: "60" is replaced
     * by "50.0" and submit is enabled; "5" disables it; "abc" or "." fail to parse and disable it;
     * "25" enables it. The setText call fires the watcher again, so this method runs once more
     * with the clamped text.
     */
    public final void checkAmount(String strValue)
    {
        if (strValue.length()==0 || TextUtils.isEmpty(cashAccount))
        {
            submitButton.setEnabled(false);
            return;
        }

        double value;
        try {
            value = Double.parseDouble(strValue);
        } catch (NumberFormatException e) {
            submitButton.setEnabled(false);
            return;
        }
        //提现金额不能大于余额
        if (value>balance) {
            // String.valueOf(double) always writes a decimal part, so a balance of 50 becomes
            // "50.0" in the field.
            amountEdit.setText(String.valueOf(balance));
            GeneralUtils.setSelectionToEnd(amountEdit);
            submitButton.setEnabled(true);
        }else if (value<10)
        {
            //提现金额最低为10元
            submitButton.setEnabled(false);
            return;
        }else
        {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void initData() {

    }

    /**
     * Reply codes match the request codes given to HttpUtil.sendPostEncode; 0 is the shared
     * failure path, which only shows a toast.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissing first means the spinner closes on every reply, including failures and
            // unknown codes.
            dismissLoading();
            switch (msg.what) {
                case 0:

                    ToastUtil.showToast(R.string.fail);
                    break;
                case 1://提现账号信息

                    handleCashAccountResult(msg.obj.toString());
                    break;
                case 2://保存提现账号信息
                    handleSaveAccountResult(msg.obj.toString());
                    break;
                case 3://提交提现申请
                    handleApplyResult(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * loadingDialog is created lazily by showLoading, so it may still be null here, for example
     * when the activity is destroyed before any request.
     */
    public final void dismissLoading() {
        Dialog dialog = loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void initView() {


        cashContainer = findViewById(R.id.ll_cash_container);
        amountEdit = findViewById(R.id.et_amount);
        maxAmountView = findViewById(R.id.tv_max_amount);
        balanceText = findViewById(R.id.tv_balance);
        submitButton = findViewById(R.id.tv_submit);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("我要提现");
    }


    /**
     * 获取提现账号信息
     */
    public final void requestCashAccount() {
        // The loading dialog is shown before the request; if building or sending the request
        // throws, it is dismissed in the catch so it does not stay up.
        showLoading();
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("rewardBalance", 0);
            String paramData;
            paramData = apiResponse.toJsonString();
            String path = "https://api.dubbing.example/api/app/account/selectCashAccount";
            // Request code 1 routes the reply to handleCashAccountResult through the handler.
            HttpUtil.sendPostEncode(paramData, path, handler, 1,getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
        }
    }

    /**
     * 获取提现账号信息结果
     *
     * @param jsonString
     */
    public final void handleCashAccountResult(String jsonString) {
        // On success it stores the account and balance, then picks the input view if either the
        // name or the account is empty, or the info view otherwise. A not-logged-in code opens the
        // login popup, and any other code shows the server message.
        ApiResponse apiResponse = new ApiResponse(jsonString);

        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {

            accountName = (String) apiResponse.getValue("accountName", "");
            cashAccount = (String) apiResponse.getValue("cashAccount", "");
            balance = (Double) apiResponse.getValue("rewardBalance", 0.0);

            if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(cashAccount)) {
                showAccountInputView();
            } else {
                showAccountInfoView();
            }

            // Plain double concatenation, so a balance of 12.5 shows as "¥12.5" and 100 as
            // "¥100.0".
            balanceText.setText("可提现金额：¥" + balance);

        } else if (ApiResponse.CODE_NOT_LOGIN.equals(apiResponse.getCode())) {

            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(maxAmountView);
        } else {

            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    /**
     * Values typed in the input form, kept until the save reply arrives; handleSaveAccountResult
     * copies them into accountName and cashAccount only when the reply reports success.
     */
    public String pendingAccount, pendingName;

    /**
     * 显示支付宝账号输入框
     */
    public final void showAccountInputView() {

        cashContainer.removeAllViews();
        View contentView = getLayoutInflater().inflate(R.layout.layout_cash_account_input, null);

        EditText accountEdit = contentView.findViewById(R.id.et_account);
        EditText nameEdit = contentView.findViewById(R.id.et_name);
        TextView confirmView = contentView.findViewById(R.id.tv_confirm);

        // Prefills whichever values are already known, so "change account" opens the form with the
        // current data and the cursor at the end.
        if (!TextUtils.isEmpty(accountName)) {
            nameEdit.setText(accountName);
            GeneralUtils.setSelectionToEnd(nameEdit);
        }

        if (!TextUtils.isEmpty(cashAccount)) {
            accountEdit.setText(cashAccount);
            GeneralUtils.setSelectionToEnd(accountEdit);
        }


        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String account = accountEdit.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.showToast("请填入支付宝账号!");
                    accountEdit.requestFocus();
                    return;
                }

                String name = nameEdit.getText().toString();
                if (TextUtils.isEmpty(name)) {

                    ToastUtil.showToast("请填入真实姓名!");
                    nameEdit.requestFocus();
                    return;
                }

                // Stored before the request because the save reply handler reads these fields
                // instead of reading anything from the response.
                pendingAccount = account;
                pendingName = name;

                //提交到服务器
                saveCashAccount(name, account);
            }
        });


        cashContainer.addView(contentView);
    }

    /**
     * 显示支付宝账号信息
     */
    public final void showAccountInfoView() {

        cashContainer.removeAllViews();
        View contentView = getLayoutInflater().inflate(R.layout.layout_cash_account_info, null);

        TextView accountText = contentView.findViewById(R.id.tv_cash_account);
        TextView changeView = contentView.findViewById(R.id.tv_change_account);

        // Displayed as account followed by the name in full-width parentheses.
        accountText.setText(cashAccount + "（" + accountName + "）");

        // Switches back to the input form, which is prefilled from the current fields.
        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountInputView();
            }
        });


        cashContainer.addView(contentView);
    }


    /**
     * 保存提现账号
     */
    public final void saveCashAccount(String name, String account) {
        showLoading();
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("name", name);
            apiResponse.put("account", account);
            String paramData;
            paramData = apiResponse.toJsonString();
            String path = "https://api.dubbing.example/api/app/account/saveCashAccountInfo";
            // Request code 2 routes the reply to handleSaveAccountResult.
            HttpUtil.sendPostEncode(paramData, path, handler, 2,getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
        }
    }

    /**
     * 保存提现账号结果
     *
     * @param jsonString
     */
    public final void handleSaveAccountResult(String jsonString) {
        ApiResponse apiResponse = new ApiResponse(jsonString);

        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {

            // On failure these fields keep their earlier values and the input form stays visible.
            accountName = pendingName;
            cashAccount = pendingAccount;
            showAccountInfoView();

            ToastUtil.showToast("保存成功!");

        } else if (ApiResponse.CODE_NOT_LOGIN.equals(apiResponse.getCode())) {

            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(maxAmountView);
        } else {

            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_submit:

                confirmWithdraw();
                break;
            case R.id.tv_max_amount:
                // Fills in the whole balance; the text change fires the watcher, so checkAmount
                // validates and enables submit.
                amountEdit.setText(String.valueOf(balance));
                GeneralUtils.setSelectionToEnd(amountEdit);
                break;
        }
    }

    /**
     * 确认提现
     */
    public final void confirmWithdraw() {
        // Repeats the checks independently of the button state, in this order: account present,
        // amount not empty, amount at least 10, then clamp to the balance.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(cashAccount)) {
            ToastUtil.showToastCenter("提现支付宝信息没有填写!");
            return;
        }

        String strValue = amountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(strValue)) {
            ToastUtil.showToastCenter("提现金额没有填写!");
            return;
        }

        float value = Float.parseFloat(strValue);
        if (value < 10) {
            ToastUtil.showToastCenter("提现金额不能小于10元!");
            return;
        }

        //提现金额不能大于余额
        if (value > balance) {
            // The clamped text is what submitCashApply later reads from the field. For example, a
            // balance of 30 and an input of 45 send "30.0".
            amountEdit.setText(String.valueOf(balance));
            GeneralUtils.setSelectionToEnd(amountEdit);
        }

        // Only the confirm button proceeds; its listener closes the dialog and then posts the
        // request.
        GeneralUtils.showToastDialog(this, "操作提示", "确认提交提现申请？", "取消", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //提交申请
                submitCashApply();
            }
        });
    }

    /**
     * 提交提现申请
     */
    public final void submitCashApply() {
        showLoading();
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            // The amount is sent as the trimmed field text, not as the parsed number.
            apiResponse.put("amount", amountEdit.getText().toString().trim());

            String paramData;
            paramData = apiResponse.toJsonString();
            String path = "https://api.dubbing.example/api/app/account/rewardToCash";
            HttpUtil.sendPostEncode(paramData, path, handler, 3,getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
        }
    }

    /**
     * 处理提交申请结果
     *
     * @param jsonString
     */
    public final void handleApplyResult(String jsonString) {
        ApiResponse apiResponse = new ApiResponse(jsonString);

        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {

            //提交成功 刷新赏金扣减
            EventBus.getDefault().post(new RefreshRewardEvent());

            // Shows the server's message; closing the dialog also finishes this activity.
            GeneralUtils.showSingleDialog(this, apiResponse.getMessage(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });

        } else if (ApiResponse.CODE_NOT_LOGIN.equals(apiResponse.getCode())) {

            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(maxAmountView);
        } else {

            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing so it does not outlive the activity.
        dismissLoading();
    }

    /**
     * Creates the dialog once and reuses it afterwards. It can be cancelled by the user, and it is
     * shown only when not already visible, so overlapping requests do not stack dialogs.
     */
    public final void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.dialog_untran);
            loadingDialog.setTitle("加载数据...");
            loadingDialog.setCancelable(true);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(true);
            loadingDialog.show();
        }
    }
}
