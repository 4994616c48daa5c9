/*
 * Shows the audit rules for material production. loadData posts a request whose reply comes back
 * through the handler as message 1, and showRuleResult renders the rule text with the illegalKey
 * phrase made clickable. Tapping that phrase opens a full-screen popup showing illegalText, which
 * is built once and then reused. The popup relies on ruleTextView from initView and illegalText
 * from showRuleResult. Back closes the popup first and leaves the screen only when no popup is
 * showing.
 */
package com.melnelix.z92waiyu.material.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.NoRefCopySpan;
import com.melnelix.z92waiyu.utils.TextUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.Map;

import api.ApiResponse;
import json.JsonUtils;

/**
 * 素材制作——审核说明
 */
public class MaterialAuditInstructionsActivity extends BaseWhiteStatusActivity{

    public TextView ruleTextView;

    public PopupWindow illegalPopup;
    /**
     * Declaration text shown in the popup; it stays null until a rule reply has been parsed.
     */
    public String illegalText;
    public Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            // Code 0 shows a timeout toast; code 1 carries the response body in obj, which matches
            // the 1 passed to sendPost in loadAuditRule.
            switch (msg.what) {
                case 0:
                    ToastUtil.showToast(R.string.http_out_of_time);
                    break;
                case 1:
                    showRuleResult(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initView() {
        ruleTextView = findViewById(R.id.rule_TextView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audit_instructions;
    }

    @Override
    public void initData() {

    }

    @Override
    public void loadData() {
        loadAuditRule();
    }

    /**
     * 加载素材制作审核规则
     */
    public final void loadAuditRule(){
        try {
            ApiResponse request = new ApiResponse();
            request.put("currentTime", GlobalUtil.getCurrentTime());
            // The 1 here is the what code the handler maps to showRuleResult; any exception while
            // building or sending is only printed.
            HttpUtil.sendPost(request.buildParams(),
                    "https://api.service.example/api/app/element/auditRule", handler, 1, getCreateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示审核规则，规则中的关键字可点击查看声明文案
     * @param  result 获取到的网络数据
     */
    public final void showRuleResult(String result){
        Map map = JsonUtils.toMap(result);
        // A null or empty map means nothing usable came back, so a long toast is shown and the
        // text view keeps its old content.
        if(map == null || map.isEmpty()){
            ToastUtil.showLongToast("加载失败，请稍后重试!");
            return;
        }
        // Missing keys become "", so an absent "illegal" value makes the clickable phrase do
        // nothing.
        illegalText = map.get("illegal") == null ? "" : map.get("illegal").toString();
        String illegalKey = map.get("illegalKey") == null ? "" : map.get("illegalKey").toString();
        String ruleText = map.get("rule") == null ? "" : map.get("rule").toString();
        // LinkMovementMethod is required for the clickable span to receive taps.
        ruleTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Marks the illegalKey phrase inside ruleText as clickable; it is drawn in the link colour
        // without an underline.
        SpannableString clickSpannable = TextUtil.matcherSearchClickTitle(ruleText, illegalKey, new NoRefCopySpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                showIllegalPopup();
            }
        });
        ruleTextView.setText(clickSpannable);
    }

    /**
     * 显示申明文案对话框
     */
    public final void showIllegalPopup(){
        if(TextUtils.isEmpty(illegalText)){
            return;
        }
        // The popup is built on the first tap and kept, so its text is the illegalText of that
        // moment; a later reply does not update an existing popup.
        if(illegalPopup == null){
            View contentView = View.inflate(this, R.layout.dialog_audit_illegal, null);
            illegalPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Disabling clipping and using MATCH_PARENT let the popup cover the whole screen;
            // barTop is then sized to the status-bar height so the content starts below it.
            illegalPopup.setClippingEnabled(false);
            illegalPopup.setAnimationStyle(R.style.IllegalDialogAnimation);

            View barTop= contentView.findViewById(R.id.statusBar_sCTDubbingShow);
            TextView documentText = contentView.findViewById(R.id.rule_TextView);
            documentText.setText(illegalText);
            LayoutUtils.setLayoutHeight(barTop, DensityUtil.getStatusBarHeight(this));
            View dismissView = contentView.findViewById(R.id.dismissView);
            dismissView.setOnClickListener(this::dismissPopup);
        }
        // Repeated taps do nothing while the popup is already showing.
        if(illegalPopup.isShowing()){
            return;
        }
        illegalPopup.showAtLocation(ruleTextView, Gravity.CENTER, 0, 0);
    }

    private void dismissPopup(View view){
        illegalPopup.dismiss();
    }

    /**
     * 开启素材制作规则页面
     */
    public static void open(Context context){
        // A null context is ignored instead of starting the screen.
        if(context == null){
            return;
        }
        Intent intent = new Intent(context, MaterialAuditInstructionsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // A back press with the popup open only closes it; the next press leaves the screen.
        if(illegalPopup != null && illegalPopup.isShowing()){
            illegalPopup.dismiss();
        }else {
            super.onBackPressed();
        }
    }
}
