/*
 * Lets the user tick one or more of five report reasons, optionally add a description, confirm in
 * a dialog, and then post the report. Which endpoint and id field are used depends on reportType,
 * which is read from the launching intent together with the id and any reported text. Each toggle
 * adds or removes a label's text in selectedOptions; that one string both decides whether submit
 * is enabled and becomes the reason sent. submitReport shows a non-cancelable loading dialog and
 * hands the reply to handler, which closes the dialog and then shows either a toast or the success
 * dialog that finishes the activity.
 */
package com.melnelix.z92waiyu.dynamic.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.dialog.MultipleChoiceDialog;

import api.ApiResponse;

/**
 * One onClick serves all five option rows and the submit button, because setListener registers
 * this activity as the listener on each of them.
 */
public class DynamicReportActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public Context context;
    public TextView optionLabel1;
    public ImageView optionIcon1;
    public LinearLayout optionItem1;
    public TextView optionLabel2;
    public ImageView optionIcon2;
    public LinearLayout optionItem2;
    public TextView optionLabel3;
    public ImageView optionIcon3;
    public LinearLayout optionItem3;
    public TextView optionLabel4;
    public ImageView optionIcon4;
    public LinearLayout optionItem4;
    public TextView optionLabel5;
    public ImageView optionIcon5;
    public LinearLayout optionItem5;
    public TextView submitButton;
    public EditText descriptionInput;
    public TextView wordCountText;
    public LoadingMoreDialog loadingDialog;
    /**
     * Goes out as dynamicId for type 0, as commentId for types 1 and 2, and as reportUserId for
     * type 3.
     */
    public String reportId;//动态id/评论id/用户id
    /**
     * Only startWithContent sets this, so it is null when the activity is opened through start; it
     * is sent only for type 3.
     */
    public String reportContent;//文本内容
    /**
     * Every message first dismisses the loading dialog, so it never stays up after a reply or
     * failure; what 1 matches the code passed to sendPostEncode, and its obj is the response text.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoading();
            switch (msg.what) {
                case 0:
                    ToastUtil.show(context, R.string.try_again_later);
                    break;
                case 1:
                    showSubmitResult(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Defaults to 0 when the intent has no "type" extra; any value outside 0 to 3 sends no
     * request.
     */
    public int reportType = 0;//0-动态举报 1-配音评论举报 2-动态评论举报 3-文本内容举报
    /**
     * Selected label texts joined in click order with no separator, e.g. ticking A then B gives
     * "AB", and unticking A leaves "B"; empty means nothing is selected.
     */
    public String selectedOptions = "";

    /**
     * @param reportId 文本内容单举报此id 表示userId
     */
    public static void start(Context from, String reportId, int reportType) {
        Intent intent = new Intent(from, DynamicReportActivity.class);
        intent.putExtra("reportId", reportId);
        intent.putExtra("type", reportType);
        from.startActivity(intent);
    }

    public static void startWithContent(Context from, String reportId, String text, int reportType) {
        Intent intent = new Intent(from, DynamicReportActivity.class);
        intent.putExtra("content", text);
        intent.putExtra("reportId", reportId);
        intent.putExtra("type", reportType);
        from.startActivity(intent);
    }

    @Override
    public void initOther() {

    }

    @Override
    public void initEvents() {
        super.initEvents();
        setListener();
    }

    /**
     * Does nothing if showLoading never created the dialog, so the handler and the error paths can
     * call it unconditionally.
     */
    public final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void initData() {
        // Toasts in the handler and in onClick use context, so it has to be set before any click
        // or reply arrives.
        context = this;
        readIntentExtras();
    }

    /**
     * The keys have to match the ones written by start and startWithContent.
     */
    public final void readIntentExtras() {
        reportId = getIntent().getStringExtra("reportId");
        reportContent = getIntent().getStringExtra("content");
        reportType = getIntent().getIntExtra("type", 0);
    }

    /**
     * 提交举报信息
     */
    public final void submitReport(String reasonSelected) {
        // A non-empty description is appended after a space with a label prefix, e.g. reasons "AB"
        // and text "x" become "AB", then the prefix, then "x".
        String otherContent = descriptionInput.getText().toString().trim();
        if (!TextUtils.isEmpty(otherContent)) {
            reasonSelected += " " + "内容描述:" + otherContent;
        }

        try {
            // The loading dialog is shown before the request is built, and any exception while
            // building or sending it closes the dialog again.
            showLoading();
            ApiResponse apiResponse = new ApiResponse();
            // The token and currentTime parameters are common to all four report types.
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            if (reportType == 0) {
                apiResponse.put("dynamicId", reportId);
                apiResponse.put("informDesc", reasonSelected);
                // The 1 is the message code that handleMessage treats as a reply to parse.
                HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.example/api/app/dynamic/addDynamicInform", handler, 1, getRequestTag());
            } else if (reportType == 1) {
                apiResponse.put("commentId", reportId);
                apiResponse.put("reportCause", reasonSelected);
                HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.example/api/app/vshow/v2/dubCommentReport", handler, 1, getRequestTag());
            } else if (reportType == 2) {
                apiResponse.put("commentId", reportId);
                apiResponse.put("reportCause", reasonSelected);
                HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.example/api/app/v2/dynamic/commentReport", handler, 1, getRequestTag());
            } else if (reportType == 3) {
                apiResponse.put("reportUserId", reportId);
                // Only this type sends the reported text, taken from the intent's "content" extra.
                apiResponse.put("content", reportContent);
                apiResponse.put("reportCause", reasonSelected);
                HttpUtil.sendPostEncode(apiResponse.buildParams(), "https://api.example/api/app/group/contentReport", handler, 1, getRequestTag());
            } else {
                // Unknown report type: nothing is sent, so the loading dialog is closed at once.
                dismissLoading();
            }

        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
        }
    }

    /**
     * Parses the raw reply and compares its status with the success code; on success, the dialog's
     * single button closes it and finishes the activity, and any other status only toasts, leaving
     * the form open for another try.
     */
    public final void showSubmitResult(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        // Calling equals on the constant gives false rather than throwing when the status code is
        // null.
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getStatusCode())) {
            MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(this);
            builder.setMessage("您举报的内容已提交审核，处理结果将通过系统消息的形式通知您，历时请留意，感谢您的贡献。");
            builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });

            builder.setIconSource(R.mipmap.icon33);
            builder.setColorId(R.color.mainBlue);
            builder.create().show();
        } else {
            ToastUtil.show(context, "举报内容提交失败，请稍候重试~");
        }

    }

    /**
     * setListener uses every field bound here, so this lookup has to run before initEvents
     * registers the listeners.
     */
    @Override
    public void initView() {
        optionLabel1 = (TextView) findViewById(R.id.dynamic_report_option_label_1);
        optionIcon1 = (ImageView) findViewById(R.id.dynamic_report_option_icon_1);
        optionItem1 = (LinearLayout) findViewById(R.id.dynamic_report_option_item_1);
        optionLabel2 = (TextView) findViewById(R.id.dynamic_report_option_label_2);
        optionIcon2 = (ImageView) findViewById(R.id.dynamic_report_option_icon_2);
        optionItem2 = (LinearLayout) findViewById(R.id.dynamic_report_option_item_2);
        optionLabel3 = (TextView) findViewById(R.id.dynamic_report_option_label_3);
        optionIcon3 = (ImageView) findViewById(R.id.dynamic_report_option_icon_3);
        optionItem3 = (LinearLayout) findViewById(R.id.dynamic_report_option_item_3);
        optionLabel4 = (TextView) findViewById(R.id.dynamic_report_option_label_4);
        optionIcon4 = (ImageView) findViewById(R.id.dynamic_report_option_icon_4);
        optionItem4 = (LinearLayout) findViewById(R.id.dynamic_report_option_item_4);
        optionLabel5 = (TextView) findViewById(R.id.dynamic_report_option_label_5);
        optionIcon5 = (ImageView) findViewById(R.id.dynamic_report_option_icon_5);
        optionItem5 = (LinearLayout) findViewById(R.id.dynamic_report_option_item_5);
        submitButton = (TextView) findViewById(R.id.dynamic_report_submit);
        descriptionInput = (EditText) findViewById(R.id.dynamic_report_description_input);
        wordCountText = (TextView) findViewById(R.id.dynamic_report_word_count);

        TextView tv_title = (TextView) findViewById(R.id.title_tv);
        tv_title.setText("举报");

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dynamic_report;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dynamic_report_option_item_1:
                toggleOption(optionIcon1, optionLabel1);
                break;
            case R.id.dynamic_report_option_item_2:
                toggleOption(optionIcon2, optionLabel2);
                break;
            case R.id.dynamic_report_option_item_3:
                toggleOption(optionIcon3, optionLabel3);
                break;
            case R.id.dynamic_report_option_item_4:
                toggleOption(optionIcon4, optionLabel4);
                break;
            case R.id.dynamic_report_option_item_5:
                toggleOption(optionIcon5, optionLabel5);
                break;
            case R.id.dynamic_report_submit:
                // updateSubmitButton runs only after a toggle, so before the first tap the button
                // is still enabled; this check covers that state.
                if (TextUtils.isEmpty(selectedOptions)) {
                    ToastUtil.show(context, "请先选择举报内容，可多选~");
                    return;
                }
                // Nothing is sent yet; submitReport runs only from the confirm dialog's positive
                // button.
                showConfirmDialog("", "确定提交举报内容？", "确定", "取消");
                break;
        }
    }

    public final void setListener() {
        optionItem1.setOnClickListener(this);
        optionItem2.setOnClickListener(this);
        optionItem3.setOnClickListener(this);
        optionItem4.setOnClickListener(this);
        optionItem5.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The counter shows the current length against 1000 on every change; this listener applies
        // no cap.
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                wordCountText.setText(s.length() + "/" + 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The selected flag lives on the icon view itself and is flipped first, so the following
     * isSelected check reads the new state.
     */
    public final void toggleOption(ImageView iconView, TextView labelView) {
        iconView.setSelected(!iconView.isSelected());
        String selectedReason = labelView.getText().toString();
        LogUtil.e("text", selectedReason);
        if (iconView.isSelected()) {
            selectedOptions += selectedReason;
            iconView.setImageResource(R.mipmap.icon_circle_selected);
        } else {
            // Unticking removes the label's text from the joined string.
            selectedOptions = selectedOptions.replace(selectedReason, "");
            iconView.setImageResource(R.mipmap.icon_report_circle);
        }
        LogUtil.e("setSelected", iconView.isSelected() + "");
        updateSubmitButton();
    }

    /**
     * Enabled state and background come only from whether selectedOptions is empty.
     */
    public final void updateSubmitButton() {
        LogUtil.e("select", selectedOptions);
        if (TextUtils.isEmpty(selectedOptions)) {
            submitButton.setBackgroundResource(R.drawable.bg_fillet_light_blue25);
            submitButton.setEnabled(false);
        } else {
            submitButton.setBackgroundResource(R.drawable.bg_fillet_light_blue24);
            submitButton.setEnabled(true);
        }
    }

    /**
     * onClick passes an empty title, so only the message and the two buttons carry text.
     */
    public final void showConfirmDialog(String title, String message,
                                   String positiveButtonText, String negativeButtonText) {

        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Reads selectedOptions when the user confirms, so changes made while the dialog
                // was open are included.
                submitReport(selectedOptions);
            }
        });

        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * The dialog is built once and reused; it is not cancelable, so the user cannot close it while
     * a request is pending, and the isShowing check stops a second show.
     */
    public final void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.MyDialogTheme);
            loadingDialog.setTitle("举报内容提交中...");
            loadingDialog.setCancelable(false);
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
}
