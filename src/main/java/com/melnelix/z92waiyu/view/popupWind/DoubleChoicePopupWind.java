/*
 * Shows a full-width, focusable confirm-or-cancel popup at the bottom of the screen. It dims the
 * window to 0.7 alpha while open and restores it to 1 on any dismissal. The OK button dismisses
 * the popup and then fires the OnItemClickListener, which can come from the constructor or from
 * setClickListener. Cancel only dismisses.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;

public class DoubleChoicePopupWind extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private OnItemClickListener clickListener;

    public DoubleChoicePopupWind(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public DoubleChoicePopupWind(Context context, OnItemClickListener cListener) {
        super(context);
        clickListener = cListener;
        mContext = context;
        init();
    }

    @SuppressLint("WrongConstant")
    private void init() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater, the popup is left empty and has no dismiss listener to restore the
        // alpha.
        if (inflater == null)
            return;
        View contentView = inflater.inflate(R.layout.layout_commit_or_not, null);
        initView(contentView);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.popup_anim_style);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //添加pop窗口关闭事件
        setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(mContext, 1f));
    }

    private void initView(View contentView) {
        //提交，否
        contentView.findViewById(R.id.tv_ok).setOnClickListener(this);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                // Because dismiss comes first, the dismiss listener has already reset the alpha by
                // the time the callback runs.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick();
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void show(View v) {
        // A null anchor is ignored, so the window is neither dimmed nor shown.
        if (v == null) {
            return;
        }
        PopUpWindowUtil.setBackgroundAlpha(mContext, 0.7f);
        showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick();
    }
}
