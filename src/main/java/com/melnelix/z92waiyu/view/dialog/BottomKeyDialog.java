/*
 * Builds a bottom dialog with two action buttons and a cancel button through a chained Builder.
 * The Builder creates the dialog in its constructor and collects listeners, labels and colors.
 * create() then inflates the layout, wires the buttons and applies the collected values. The
 * setters must be called before create(), because that is the only place where the buttons are
 * bound and the stored values are read.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;

import com.melnelix.z92waiyu.R;

public class BottomKeyDialog extends Dialog {

    public BottomKeyDialog(Context context) {
        super(context);
    }

    public BottomKeyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public static class Builder {
        /**
         * The dialog instance is created in the constructor and returned by create(), so one
         * Builder yields one dialog.
         */
        private BottomKeyDialog key;
        private Context context;
        @LayoutRes
        private int layout = 2131493136;
        private DialogInterface.OnClickListener takePhotoButtonOnClickListener, chooseButtonOnClickListener;
        private Button btTakePhoto, btChoose;

        private String btn1Text;
        private String btn2Text;
        /**
         * The colors are boxed so that null means "keep the layout's color"; a plain int could not
         * tell "unset" apart from a real color value of 0.
         */
        private Integer btn1TextColor, btn2TextColor;

        @SuppressLint("InflateParams")
        public BottomKeyDialog create() {
            View layout = View.inflate(context, this.layout, null);
            // 指定自定义布局
            key.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            RelativeLayout llayout= layout.findViewById(R.id.layout);

            // btChoose becomes non-null here, and the listener setters treat that as the sign that
            // create() has already run.
            btTakePhoto = layout.findViewById(R.id.bt_take_photo);
            btChoose = layout.findViewById(R.id.bt_choose);
            Button btNo = layout.findViewById(R.id.btn_cancel);

            // 设置自定义样式内容
            btTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (takePhotoButtonOnClickListener != null) {
                        // Both action buttons report BUTTON_POSITIVE, so each button needs its own
                        // listener to tell them apart. The dialog is not dismissed here; the
                        // listener must dismiss it if that is wanted.
                        takePhotoButtonOnClickListener.onClick(key, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            btChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule: with no choose listener set, tapping this button does nothing.
                    if (chooseButtonOnClickListener != null) {
                        chooseButtonOnClickListener.onClick(key, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            // An empty or null text keeps the label defined in the layout.
            if (!TextUtils.isEmpty(btn1Text)) {
                btTakePhoto.setText(btn1Text);
            }
            if (!TextUtils.isEmpty(btn2Text)) {
                btChoose.setText(btn2Text);
            }
            if (btn1TextColor != null) {
                btTakePhoto.setTextColor(btn1TextColor);
            }
            if (btn2TextColor != null) {
                btChoose.setTextColor(btn2TextColor);
            }
            // Tapping the root layout outside the buttons closes the dialog.
            llayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    key.dismiss();
                }
            });
            btNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    key.dismiss();
                }
            });
            key.setContentView(layout);
            key.setCanceledOnTouchOutside(true);
            // The window width is set to match the screen after the content view is set. The
            // layout parameters given to addContentView only size the content inside the window.
            WindowManager.LayoutParams params = key.getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            key.getWindow().setAttributes(params);
            return key;
        }

        public Builder(Context context) {
            this.context = context;
            key = new BottomKeyDialog(context, 2131820779);
        }

        public Builder setTakePhotoButtonOnClickListner(DialogInterface.OnClickListener listener) {
            // After create() has bound btChoose, listeners passed here are ignored, even though
            // the click handlers read this field only at click time.
            if (btChoose == null) {
                takePhotoButtonOnClickListener = listener;
            }
            return this;
        }

        public Builder setChooseButtonOnClickListner(DialogInterface.OnClickListener listener) {
            // The same btChoose guard applies here: this listener is stored only before create().
            if (btChoose == null) {
                chooseButtonOnClickListener = listener;
            }
            return this;
        }

        public Builder setBtn1Text(String text) {
            this.btn1Text = text;
            return this;
        }

        public Builder setBtn2Text(String text) {
            this.btn2Text = text;
            return this;
        }

        public Builder setBtn1TextColor(@ColorInt int color) {
            this.btn1TextColor = color;
            return this;
        }

        public Builder setBtn2TextColor(@ColorInt int color) {
            this.btn2TextColor = color;
            return this;
        }
    }
}
