/*
 * Builds a two-button confirmation dialog. The Builder first collects texts, listeners and flags.
 * create() then inflates one of two layouts, chosen by isLeftOk, and fills in the title, message,
 * buttons and an optional extra view. It keeps references to the inflated views in Builder fields,
 * so the String setters for message, title and button labels update the live dialog after create()
 * but only record values before it. The dialog class itself only sets the soft-input mode of its
 * window in onCreate.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.MyApplication;

@SuppressLint("WrongConstant")
public class DoubleChoiceDialog extends Dialog {
    public DoubleChoiceDialog(Context context) {
        super(context);
    }

    public DoubleChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window can be null if the dialog is not attached to one. The flags keep the keyboard
        // hidden when the dialog opens and resize the window once the keyboard appears.
        Window window = getWindow();

        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * The view fields below stay null until create() runs. Setters that touch them check for null
     * first, and before create() they only store the value.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;

        /**
         * Defaults to true, so back presses and taps on the root area both dismiss unless
         * setIsCancelable(false) is called.
         */
        private boolean isCancel = true;
        /**
         * Selects which of the two layouts create() inflates, true picking the first id and false
         * the second.
         */
        private boolean isLeftOk;

        private View extendView;
        private Button negativeButton;
        private Button positiveButton;
        private TextView tv_message;
        private TextView tv_title;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * Stored as a click listener but wired in create() as a dismiss listener, which passes 0
         * as the "which" argument.
         */
        private DialogInterface.OnClickListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // Unlike the String overload, this only stores the text and never updates a dialog
            // that has already been created.
            this.message = context.getText(message).toString();
            return this;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            if (tv_message != null) {
                // After create(), a null or empty message hides the message view and any other
                // text shows it.
                if (TextUtils.isEmpty(message)) {
                    tv_message.setVisibility(View.GONE);
                } else {
                    tv_message.setText(message);
                    tv_message.setVisibility(View.VISIBLE);
                }

            }
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setTextColor(@ColorInt int color) {
            // Takes effect only after create(). It colours both the message and the positive
            // button, and the negative button keeps its own colour.
            if (tv_message != null) {
                tv_message.setTextColor(color);
                positiveButton.setTextColor(color);
            }
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            if (tv_title != null) {
                if (TextUtils.isEmpty(title)) {
                    tv_title.setVisibility(View.GONE);
                } else {
                    tv_title.setText(title);
                    tv_title.setVisibility(View.VISIBLE);
                }
            }
            return this;
        }


        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText) {
            // Changes only the label. Any listener set earlier through the two-argument overloads
            // is kept.
            this.negativeButtonText = negativeButtonText;
            if (negativeButton != null) {
                negativeButton.setText(negativeButtonText);
            }
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            if (positiveButton != null) {
                positiveButton.setText(positiveButtonText);
            }

            return this;
        }

        public TextView getMessageView() {
            return tv_message;
        }

        public Builder setDismissListener(DialogInterface.OnClickListener l) {
            this.onDismissListener = l;
            return this;
        }

        public Builder setExtendView(View extendView) {
            this.extendView = extendView;
            return this;
        }

        public Builder setIsCancelable(boolean isCancel) {
            this.isCancel = isCancel;
            return this;
        }

        public Builder setLeftOk(boolean isLeftOk) {
            this.isLeftOk = isLeftOk;
            return this;
        }

        /**
         * Create the custom dialog
         */
        @SuppressLint("WrongConstant")
        public DoubleChoiceDialog create() {
            // With no context given, the dialog is built on the application's current top
            // activity.
            if (context == null) {
                context = MyApplication.getInstance().getTopActivity();
            }
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // create() returns null when no inflater is available, so callers must check the
            // result before showing it.
            if (inflater == null) {
                return null;
            }
            // instantiate the dialog with the custom Theme
            final DoubleChoiceDialog dialog = new DoubleChoiceDialog(context, 2131820791);
            View view = inflater.inflate(isLeftOk ? 2131493139 : 2131493140, null);
            tv_message = view.findViewById(R.id.tv_message);
            tv_title = view.findViewById(R.id.tv_title);
            // MATCH_PARENT in both directions makes the root view fill the window, which is what
            // lets a tap on the root act as a tap outside the content.
            dialog.setContentView(view,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

            positiveButton = view.findViewById(R.id.btn_right);
            // set the confirm button
            if (this.positiveButtonText != null) {
                positiveButton.setText(this.positiveButtonText);
                if (this.positiveButtonClickListener != null) {
                    (view.findViewById(R.id.btn_right)).setOnClickListener((v) -> positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
                }

            }
            // Same rules as the positive button, except the listener receives BUTTON_NEGATIVE.
            negativeButton = view.findViewById(R.id.btn_left);
            // set the cancel button
            if (this.negativeButtonText != null) {
                negativeButton.setText(this.negativeButtonText);
                if (this.negativeButtonClickListener != null) {
                    (view.findViewById(R.id.btn_left)).setOnClickListener((v) -> negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
                }
            }

            // set the content message
            if (this.message != null) {
                // A null message keeps the layout's own text. An empty string is set as-is and
                // left in its current visibility, unlike setMessage(String) after create(), which
                // hides the view.
                tv_message.setText(message);
            }
            // The title is made visible only when it is non-empty, and otherwise keeps the
            // layout's initial visibility.
            if (!TextUtils.isEmpty(title)) {
                tv_title.setText(title);
                tv_title.setVisibility(View.VISIBLE);
            }
            // When not cancelable, no listener is put on the root, so taps outside the content do
            // nothing.
            if (isCancel) {
                view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // swallow clicks on the content so they don't reach the root
                view.findViewById(R.id.ll_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            if (onDismissListener != null) {
                // Fires on every dismissal, whether from a root tap, the back key or a listener
                // calling dismiss().
                dialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onDismissListener.onClick(dialog, 0);
                    }
                });
            }
            if (extendView != null) {
                // extendView goes into the view_extend container, which is then shown. A View can
                // have only one parent, so reusing this Builder's view for a second create() makes
                // addView throw.
                FrameLayout layout = view.findViewById(R.id.view_extend);
                layout.addView(extendView);
                layout.setVisibility(View.VISIBLE);
            }
            // Controls the back key. Root-tap dismissal is handled separately above.
            dialog.setCancelable(isCancel);
            return dialog;
        }
    }
}
