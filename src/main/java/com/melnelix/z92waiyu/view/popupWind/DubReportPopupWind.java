/*
 * Shows a bottom sheet with a text field for a correction report, a remaining-character counter,
 * and cancel and confirm buttons. init inflates the layout, lets initView wire the field and
 * buttons, and then makes the window focusable, able to take the soft keyboard and able to resize
 * with it. Confirming with non-empty text passes the text to onSubmit and then dismisses. Every
 * dismissal calls onDismiss and restores the background alpha that show lowered to 0.7.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

public class DubReportPopupWind extends PopupWindow {

    private Context context;
    private View contentView;
    private OnCallBack callBack;

    public DubReportPopupWind(Context context, OnCallBack callBack) {
        super(context);
        this.context = context;
        this.callBack = callBack;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;
        contentView = inflater.inflate(R.layout.popup_window_dub_report, null);
        initView();

        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable with INPUT_METHOD_NEEDED lets the EditText take input and raise the
        // keyboard. ADJUST_RESIZE shrinks the window so its buttons stay above the keyboard.
        setFocusable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(R.style.anim_slide_in_bottom);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // This listener runs on every close, including after a submit, so a caller gets onSubmit
        // followed by onDismiss.
        setOnDismissListener(() -> {
            if (null != callBack) {
                callBack.onDismiss();
            }
            PopUpWindowUtil.setBackgroundAlpha(context, 1.0f);
        });

        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(view -> {
            dismiss();
        });
    }

    private void initView() {
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        TextView tvOk = contentView.findViewById(R.id.tv_ok);
        EditText et_content = contentView.findViewById(R.id.et_content);
        TextView tv_count = contentView.findViewById(R.id.tv_count);

        setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(context, 1.0f));

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the characters left out of 300; for example, 45 typed characters display
                // "255/300".
                int charLength = 300 - s.length();
                String numStr = charLength + "/" + 300;
                tv_count.setText(numStr);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvCancel.setOnClickListener(view -> dismiss());
        tvOk.setOnClickListener(view -> {
            String content = et_content.getText().toString();
            // Empty text shows a toast and keeps the window open, and no callback fires.
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToast("请填写纠错内容!");
                return;
            }

            if (null != callBack) {
                callBack.onSubmit(content);
            }
            dismiss();
        });
    }

    public void show(View view) {
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
    }

    /**
     * onSubmit receives the field text as typed; onDismiss fires on every close.
     */
    public interface OnCallBack {
        void onSubmit(String content);

        void onDismiss();
    }
}
