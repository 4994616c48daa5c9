/*
 * Builds a confirm dialog whose positive button stays disabled behind a five-second countdown each
 * time the dialog is shown. init() copies the fields into the inflated layout: button texts and
 * listeners, message, title, extra view and cancel behaviour. Setter values therefore reach the
 * screen only if init() runs after them. The one-argument constructor calls init() at once, so it
 * sees only the field defaults, and the themed constructor never calls it. show() starts the
 * countdown through startTime(), and both onStop() and the dismiss hook cancel it.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;

@SuppressLint("WrongConstant")
public class WarningDoubleChoiceDialog extends Dialog {

    private Context context;
    /**
     * Default positive label; the countdown appends the remaining seconds to whatever label is
     * set, so the button reads label plus 5, then 4, and so on.
     */
    private String positiveButtonText="确定删除";
    private String negativeButtonText;
    private String message;
    private DialogInterface.OnClickListener onDismissListener;
    private DialogInterface.OnClickListener positiveButtonClickListener;
    private DialogInterface.OnClickListener negativeButtonClickListener;
    private ValueAnimator animator;
    /**
     * True makes the dialog cancelable and lets a tap on the bg view dismiss it. It is read only
     * inside init(), so a later change needs another init() call to take effect.
     */
    private boolean isCancel=true;
    private View extendView;
    private String title;
    private Button positiveButton;

    public WarningDoubleChoiceDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    // Counts down from 5 on the positive button and keeps it disabled until the countdown ends
    private void startTime(){
        // ofInt(5, 1) over 5000 ms moves from 5 down to 1. At the halfway point the value is 3, so
        // the button shows the label followed by 3. A new animator replaces the field on each
        // call, so onStop() cancels only the latest run. positiveButton must already be set by
        // init().
        animator = ValueAnimator.ofInt(5, 1);
        animator.setDuration(5000);
        positiveButton.setEnabled(false);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                positiveButton.setText(positiveButtonText+"5");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also ends a cancelled run, so cancelling mid-count still lands
                // here, restoring the plain label and re-enabling the button.
                positiveButton.setText(positiveButtonText);
                positiveButton.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            positiveButton.setText(positiveButtonText+value);
        });
        animator.start();
    }


    public void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater == null){
            // Returning here leaves every view unset, including positiveButton, which startTime()
            // later dereferences.
            return;
        }
        @SuppressLint("InflateParams") View layout = inflater.inflate(2131493161, null);
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        positiveButton = layout.findViewById(R.id.bnt_agree_now);
        // positiveButtonText starts non-null, so this is skipped only when a setter stored null
        // before init().
        if (positiveButtonText!=null){
            positiveButton.setText(positiveButtonText);
        }
        if (positiveButtonClickListener!=null){
            // The lambda reads the listener field at click time, so a later setPositiveButton
            // still takes effect once this listener is attached. Attaching it, though, needs a
            // non-null listener when init() runs.
            positiveButton.setOnClickListener(view -> positiveButtonClickListener.onClick(this,DialogInterface.BUTTON_POSITIVE));
        }
        if (negativeButtonText!=null){
            Button negtiveButton = layout.findViewById(R.id.bnt_after_think);
            negtiveButton.setText(negativeButtonText);
        }
        if (negativeButtonClickListener!=null){
            View negtiveButton = layout.findViewById(R.id.bnt_after_think);
            negtiveButton.setOnClickListener(view -> negativeButtonClickListener.onClick(this,DialogInterface.BUTTON_NEGATIVE));
        }
        if (message!=null){
            TextView messageView = layout.findViewById(R.id.tv_message);
            messageView.setText(message);
        }
        if (!TextUtils.isEmpty(title)){
            TextView titleView = layout.findViewById(R.id.tv_title);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (isCancel){
            // The empty listener makes ll_body clickable, so taps landing on it are consumed there
            // and are not passed on to anything that would dismiss.
            layout.findViewById(R.id.bg).setOnClickListener(v -> dismiss());
            layout.findViewById(R.id.ll_body).setOnClickListener((view)->{});
        }
        if (onDismissListener!=null){
            // Reuses a DialogInterface.OnClickListener as the dismiss callback, passing 0 as the
            // button id, and also stops any running countdown. This hook is installed only when a
            // listener was set before init().
            setOnDismissListener((v)->{
                onDismissListener.onClick(v,0);
                if (animator!=null){
                    animator.cancel();
                }
            });
        }
        if (extendView!=null){
            FrameLayout frameLayout = layout.findViewById(R.id.fl_extend);
            frameLayout.addView(extendView);
            frameLayout.setVisibility(View.VISIBLE);
        }
        // Also decides whether the back key can cancel the dialog, matching the bg-tap rule above.
        setCancelable(isCancel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow()!=null){
            // Keeps the keyboard hidden when the window opens and resizes the window when the
            // keyboard appears.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (animator!=null){
            // Cancelling here runs onAnimationEnd, so a dialog stopped mid-count does not keep a
            // disabled button.
            animator.cancel();
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage(int message) {
        // Resolves the resource id to text through the dialog's context; the same lookup backs the
        // id overloads of the button setters.
        this.message = (String) context.getText(message);
    }

    public void setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener negativeButtonClickListener) {
        this.negativeButtonText = negativeButtonText;
        this.negativeButtonClickListener = negativeButtonClickListener;
    }

    public void setNegativeButton(int poinNameId, DialogInterface.OnClickListener negativeButtonClickListener) {
        this.negativeButtonText = (String) context.getText(poinNameId);
        this.negativeButtonClickListener = negativeButtonClickListener;
    }

    public void setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener positiveButtonClickListener) {
        this.positiveButtonText = positiveButtonText;
        this.positiveButtonClickListener = positiveButtonClickListener;
    }

    public void setPositiveButton(int positiveButtonNameId, DialogInterface.OnClickListener positiveButtonClickListener) {
        this.positiveButtonText = (String) context.getText(positiveButtonNameId);
        this.positiveButtonClickListener = positiveButtonClickListener;
    }

    @Override
    public void show() {
        // The countdown starts after super.show() on every call, so reopening the dialog disables
        // the button for another five seconds.
        super.show();
        startTime();
    }

    /**
     * Unlike the other constructor this does not call init(). The caller must call init() after
     * the setters and before show(), or positiveButton is null when the countdown starts.
     */
    public WarningDoubleChoiceDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public void setDismissListener(DialogInterface.OnClickListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setIsCancelable(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public void setExtendView(View extendView) {
        // Added into fl_extend, which init() then makes visible; it has effect only when set
        // before init().
        this.extendView = extendView;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
