/*
 * Create builds the bar in code and keeps its EditText inside the Builder, so the send listener,
 * which has no view reference of its own, calls getText on the same Builder to read what was
 * typed. A tap on send first hides the keyboard and then calls the listener; the dialog stays open
 * until the listener or an outside tap closes it. The hint, listener and starting text are read
 * inside Create, so they must be set before it.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.utils.GeneralUtils;

/**
 * Input bar at the bottom of the screen: one line of text and a send button. The keyboard opens
 * with it; the send listener reads the text through Builder.getText and closes the dialog itself.
 */
public class SendMessageDialog extends Dialog {

    public SendMessageDialog(Context context) {
        super(context);
    }

    public static class Builder {
        /**
         * An Activity rather than any Context, because hiding the keyboard on send needs it.
         */
        private final Activity activity;
        private final String text;
        private String hint;
        private View.OnClickListener onClickListener;
        /**
         * Set by Create; a second Create replaces it, so getText then reads the newest dialog.
         */
        private EditText editText;

        public Builder(Activity activity) {
            this(activity, "");
        }

        /** Opens with text already filled in, the cursor after it. */
        public Builder(Activity activity, String text) {
            this.activity = activity;
            // A null text becomes "", so the field opens empty rather than failing.
            this.text = text == null ? "" : text;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            this.onClickListener = listener;
            return this;
        }

        public SendMessageDialog Create() {
            SendMessageDialog dialog = new SendMessageDialog(activity);
            // Requested before setContentView, as the platform requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            float density = activity.getResources().getDisplayMetrics().density;
            int padding = Math.round(12 * density);
            LinearLayout bar = new LinearLayout(activity);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setBackgroundColor(Color.WHITE);
            // With density 3: 36 px on the sides, 18 px above and below.
            bar.setPadding(padding, padding / 2, padding, padding / 2);
            editText = new EditText(activity);
            editText.setSingleLine(true);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            editText.setHint(hint);
            editText.setText(text);
            GeneralUtils.setSelectionToEnd(editText);
            // Width 0 with weight 1 makes the field take all the width the send button leaves.
            bar.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView sendView = new TextView(activity);
            sendView.setText("发送");
            sendView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            sendView.setTextColor(Color.parseColor("#0984F8"));
            sendView.setPadding(padding, padding, 0, padding);
            sendView.setOnClickListener(v -> {
                // The keyboard is hidden before the listener runs, so it is gone even if the
                // listener dismisses the dialog.
                GeneralUtils.hideSoftInputWindow(activity, editText);
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            });
            bar.addView(sendView);
            dialog.setContentView(bar);
            // Tapping outside the bar cancels without sending.
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Asks for the keyboard to open as soon as the dialog's window takes focus.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
            return dialog;
        }

        /** The trimmed text, or "" before Create. */
        public String getText() {
            // Leading and trailing spaces are cut, so a message of only spaces reads as "".
            return editText == null ? "" : editText.getText().toString().trim();
        }
    }
}
