/*
 * Builds an alert-style dialog with a message, an optional title and icon, one action button and a
 * close button. The Builder setters only store values, and create() inflates the layout and
 * applies them, so setters called after create() do not change that dialog. The action button is
 * hidden unless text was set. It reports clicks to its listener as BUTTON_NEGATIVE, or else just
 * dismisses. The close button and the back key work only while the dialog is cancelable.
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

public class MultipleChoiceDialog extends Dialog {

    public MultipleChoiceDialog(Context context) {
        super(context);
    }

    public MultipleChoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String message;
        /**
         * Integer rather than int so that null means "keep the layout's default".
         */
        private Integer colorId;
        private Integer iconSource;
        private String title;
        private String negativeButtonText;
        private OnClickListener negativeButtonClickListener;
        /**
         * Cancelable unless setIsCancelable(false) is called.
         */
        private boolean isCancel = true;

        public Builder(Context context) {
            this.context = context;
        }

        public MultipleChoiceDialog create() {
            MultipleChoiceDialog dialog;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new MultipleChoiceDialog(context, 2131820791);

            View layout = inflater.inflate(R.layout.multiple_choice_dialog, null);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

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
            if (colorId != null) {
                Button btn_continue = layout.findViewById(R.id.btn_continue);
                // colorId is a colour resource id, resolved here, not a colour value.
                btn_continue.setTextColor(context.getResources().getColor(colorId));
            }
            // Without button text the action button is hidden, although a click handler is still
            // attached below.
            if (negativeButtonText != null) {
                Button btn_continue = layout.findViewById(R.id.btn_continue);
                btn_continue.setText(negativeButtonText);
            } else {
                layout.findViewById(R.id.btn_continue).setVisibility(View.GONE);
            }

            // With no listener, a click only dismisses; with a listener, dismissing is left to it.
            if (negativeButtonClickListener != null) {
                layout.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                layout.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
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

        /**
         * Resolves the string resource at call time, so the context must be able to load it.
         */
        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = context.getText(negativeButtonText).toString();
            this.negativeButtonClickListener = listener;
            return this;
        }


        public Builder setMessage(int message) {
            this.message = context.getText(message).toString();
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
