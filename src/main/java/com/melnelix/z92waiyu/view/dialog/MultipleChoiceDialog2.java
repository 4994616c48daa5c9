/*
 * Builds the same alert-style dialog as the single-button variant, but with two action buttons:
 * continue and reject, each hidden unless given text. The Builder setters only store values, and
 * create() inflates the layout and applies them, so later setter calls do not affect a built
 * dialog. Each button forwards clicks to its own listener, or dismisses the dialog when it has
 * none. The close button and the back key work only while the dialog is cancelable.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;

public class MultipleChoiceDialog2 extends Dialog {
    public MultipleChoiceDialog2(Context context) {
        super(context);
    }

    public MultipleChoiceDialog2(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private Integer colorId;
        private Integer iconSource;
        private String title;
        private String negativeButtonText;
        /**
         * Reject text and listener are set together through setRejectButton(); null text hides
         * that button.
         */
        private String rejectButtonText;
        private OnClickListener negativeButtonClickListener;
        private OnClickListener rejectButtonClickListener;
        /**
         * Cancelable unless setIsCancelable(false) is called.
         */
        private boolean isCancel = true;

        public Builder(Context context) {
            this.context = context;
        }

        public MultipleChoiceDialog2 create() {
            MultipleChoiceDialog2 dialog;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new MultipleChoiceDialog2(context, 2131820791);

            View layout = inflater.inflate(R.layout.multiple_choice_dialog_layout2, null);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));

            TextView tv_content = layout.findViewById(R.id.tv_content);
            // The message is applied even when unset, so a null message leaves the text empty.
            tv_content.setText(message);
            // The title view is shown only for non-empty text.
            if (!TextUtils.isEmpty(title)) {
                TextView tv_title = layout.findViewById(R.id.title);
                tv_title.setText(title);
                tv_title.setVisibility(View.VISIBLE);
            }
            if (iconSource != null) {
                ImageView iv_icon = layout.findViewById(R.id.iv_icon);
                iv_icon.setImageResource(iconSource);
            }
            // colorId is a colour resource id and is applied only to the continue button, not to
            // reject.
            if (colorId != null) {
                Button btn_continue = layout.findViewById(R.id.btn_continue);
                btn_continue.setTextColor(context.getResources().getColor(colorId));
            }

            // A button without text is hidden, but a click handler is still attached to it below.
            if (negativeButtonText != null)
                ((Button) layout.findViewById(R.id.btn_continue)).setText(negativeButtonText);
            else
                layout.findViewById(R.id.btn_continue).setVisibility(View.GONE);

            if (rejectButtonText != null)
                ((Button) layout.findViewById(R.id.btn_reject)).setText(rejectButtonText);
            else
                layout.findViewById(R.id.btn_reject).setVisibility(View.GONE);


            // With no listener, a click only dismisses; with a listener, dismissing is left to it.
            if (negativeButtonClickListener != null) {
                layout.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                layout.findViewById(R.id.btn_continue).setOnClickListener(v -> dialog.dismiss());
            }

            // Reject also reports BUTTON_NEGATIVE, so only separate listeners tell the two buttons
            // apart.
            if (rejectButtonClickListener != null) {
                layout.findViewById(R.id.btn_reject).setOnClickListener(v ->
                        rejectButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            } else {
                layout.findViewById(R.id.btn_reject).setOnClickListener(v -> dialog.dismiss());
            }

            // The close button gets a handler only when cancelable; otherwise nothing here makes
            // it react.
            if (isCancel) {
                layout.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The empty handler makes the root clickable, so taps on it are consumed and do
                // nothing.
                layout.findViewById(R.id.ll_multiple_choice_dialog).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                    }
                });
            }
            // Also controls whether the back key cancels the dialog.
            dialog.setCancelable(isCancel);
            return dialog;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            // Text comes from the string resource at call time via the context.
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Passing null text hides the reject button when create() runs.
         */
        public Builder setRejectButton(String rejectButtonText, OnClickListener listener) {
            this.rejectButtonText = rejectButtonText;
            this.rejectButtonClickListener = listener;
            return this;
        }

        public Builder setMessage(int message) {
            // Loads the message from a string resource at call time.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setColorId(int colorId) {
            this.colorId = colorId;
            return this;
        }

        public Builder setIconSource(int iconSource) {
            this.iconSource = iconSource;
            return this;
        }

        public Builder setIsCancelable(boolean isCancel) {
            this.isCancel = isCancel;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
