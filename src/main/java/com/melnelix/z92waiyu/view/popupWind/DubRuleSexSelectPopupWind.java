/*
 * Lets the user pick a role sex, man or woman, in a bottom sheet, and hands the chosen code to a
 * StringClickListener on confirm. The constructor inflates and wires the views, then calls
 * showViewState with the initial code so that a saved choice appears preselected. Tapping a row
 * updates ruleSex and the rows' selected states. Confirm requires a non-empty ruleSex, reports it
 * and dismisses.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import listener.StringClickListener;

public class DubRuleSexSelectPopupWind extends PopupWindow implements View.OnClickListener {
    private Context context;
    /**
     * Holds the current choice code: "1" for the man row and "0" for the woman row. It starts as
     * the value passed to the constructor.
     */
    private String ruleSex;
    private View contentView;
    private LinearLayout ll_sex_man, ll_sex_woman;
    private TextView tv_cancel, tv_ok;
    private StringClickListener clickListener;

    public DubRuleSexSelectPopupWind(Context context, String ruleSex) {
        super(context);
        this.context = context;
        this.ruleSex = ruleSex;
        init();
        // This must run after init, because it uses the row views that initView finds.
        showViewState(ruleSex);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;
        contentView = inflater.inflate(R.layout.popup_window_dub_rule_sex_select, null);
        initView(contentView);
        setListener();

        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // The window is outside-touchable and focusable, so a tap outside closes it; the dismiss
        // listener still restores the alpha.
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        setAnimationStyle(R.style.anim_slide_in_bottom);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(context, 1.0f));
    }

    private void initView(View view) {
        ll_sex_man = view.findViewById(R.id.ll_sex_man);
        ll_sex_woman = view.findViewById(R.id.ll_sex_woman);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_ok = view.findViewById(R.id.tv_ok);
    }

    private void setListener() {
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        ll_sex_man.setOnClickListener(this);
        ll_sex_woman.setOnClickListener(this);
    }

    /**
     * 显示选项状态
     */
    private void showViewState(String sex) {
        // An empty or unrecognised code changes nothing, and ruleSex keeps its value. Otherwise
        // the two rows are set as an exclusive pair, with exactly one of them selected.
        if (TextUtils.isEmpty(sex)) return;
        if ("0".equals(sex)) {
            ruleSex = sex;
            ll_sex_woman.setSelected(true);
            ll_sex_man.setSelected(false);
        } else if ("1".equals(sex)) {
            ruleSex = sex;
            ll_sex_man.setSelected(true);
            ll_sex_woman.setSelected(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_sex_man:
                showViewState("1");
                break;
            case R.id.ll_sex_woman:
                showViewState("0");
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                // If no choice has been made, the toast shows and the window stays open.
                if (TextUtils.isEmpty(ruleSex)) {
                    ToastUtil.showToast("请选择一个角色性别!");
                    return;
                }
                if (null != clickListener) {
                    clickListener.onClick(ruleSex);
                }
                dismiss();
                break;
        }
    }

    /**
     * Dims the background to 0.7, which the dismiss listener resets to 1.0.
     */
    public void show(View view) {
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Setting a listener is optional; if none is set, confirm still dismisses but reports nothing.
     */
    public void setClickListener(StringClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
