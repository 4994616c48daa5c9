/*
 * Builds a bottom input dialog for writing a comment or a reply. It has a header naming the
 * target, an optional character counter, and a send button that hands the trimmed text to an
 * OnSubmitListener. The Builder's setters store the hint, button text, header and empty-submit
 * options, which Create() applies when it inflates the layout; several setters also update the
 * views directly if Create() has already run. setFilters, setText, getText and the focus and
 * keyboard helpers use the input field, so they need Create() to have run first. Dismissing the
 * dialog removes the counter watcher, hides the keyboard and moves focus away from the field.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.Locale;

@SuppressLint("WrongConstant")
public class CommentShowDialog extends Dialog {
    public CommentShowDialog(Context context) {
        super(context);
    }

    public CommentShowDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private CommentShowDialog commentShowDialog;
        private Context context;
        @LayoutRes
        private int layout = 2131493138;
        private OnSubmitListener onClickListener;
        private TextView tvSend, tv_text_count, tv_target, tv_desc;
        private EditText et;
        private String hintText;
        /**
         * The maximum length shown in the counter label; it is 0 until setFilters stores a value.
         */
        private int contentMaxCount;
        /**
         * Only the counter watcher from setFilters is kept here, so that the dismiss listener can
         * detach it.
         */
        private TextWatcher watcher;
        /**
         * isCanEmpty keeps send enabled when the field is empty; isReplay selects the reply
         * header.
         */
        private boolean isReplay, isCanEmpty;
        private String replayTarget, descText, btnText;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        @SuppressLint("ClickableViewAccessibility")
        public CommentShowDialog Create() {
            commentShowDialog = new CommentShowDialog(context, 2131820786);
            commentShowDialog.setCanceledOnTouchOutside(true);

            contentView = View.inflate(context, layout, null);
            et = contentView.findViewById(R.id.et);
            tv_text_count = contentView.findViewById(R.id.tv_text_count);
            tvSend = contentView.findViewById(R.id.tv_send);
            tv_target = contentView.findViewById(R.id.tv_target);
            tv_desc = contentView.findViewById(R.id.tv_desc);
            if (hintText != null && !"".equals(hintText)) {
                et.setHint(hintText);
            }
            if (!TextUtils.isEmpty(btnText)) {
                tvSend.setText(btnText);
            }
            // The header is chosen in this order: reply mode first, then a custom description,
            // otherwise the default comment label with the given target or a default target text.
            if (isReplay) {
                tv_desc.setText("回复");
                tv_target.setText(replayTarget);
            } else if (!TextUtils.isEmpty(descText)) {
                tv_desc.setText(descText);
                tv_target.setText(replayTarget);
            } else {
                tv_desc.setText("评论");
                if (TextUtils.isEmpty(replayTarget)) {
                    tv_target.setText("配音作品");
                } else {
                    tv_target.setText(replayTarget);
                }
            }
            setListener();

            commentShowDialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // On dismiss, the counter watcher is removed, the keyboard is hidden, and the root
            // view takes focus so the field no longer holds it.
            commentShowDialog.setOnDismissListener(dialog -> {
                et.removeTextChangedListener(watcher);
                GeneralUtils.hideSoftInputWindow(context, et);
                contentView.setFocusable(true);
                contentView.requestFocus();
            });
            Window window = commentShowDialog.getWindow();
            // When there is no window, the method returns null instead of the dialog, so callers
            // must check the result.
            if (window == null) {
                return null;
            }
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            // The context is cast to Activity to read the display width, so the Builder must be
            // created with an Activity.
            lp.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth(); //设置宽度
            window.setAttributes(lp);
            return commentShowDialog;
        }

        private void setListener() {
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (charSequence.length() > 0) {
                        tvSend.setEnabled(true);
                    } else {
                        // An empty field keeps send enabled only when empty submits are allowed.
                        tvSend.setEnabled(isCanEmpty);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            // The initial state comes from isCanEmpty, so setCanEmpty must be called before
            // Create() to affect it.
            tvSend.setEnabled(isCanEmpty);
            tvSend.setOnClickListener(view -> {
                // Submitting hides the keyboard and passes on the trimmed text. The dialog stays
                // open, leaving the listener to dismiss it.
                if (onClickListener != null && commentShowDialog != null) {
                    GeneralUtils.hideSoftInputWindow(context, et);
                    onClickListener.submit(commentShowDialog, et.getText().toString().trim());
                }
            });
        }

        public void openInputMethod() {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            // Toggles the keyboard, then asks for it to be shown for the field, and gives the
            // field focus.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            imm.showSoftInput(et, 4);
            et.requestFocus();
        }

        public void setFilters(int max) {
            // Before Create() the field is null, and the whole call is ignored, including storing
            // the maximum.
            if (et == null) {
                return;
            }
            this.contentMaxCount = max;
            InputFilter[] filters = {new InputFilter.LengthFilter(max)};
            et.setFilters(filters);
            // Shows the current length against the limit; for example, 12 typed characters with a
            // maximum of 140 shows "12/140".
            tv_text_count.setText(String.format(Locale.CHINESE, "%d/%d", et.getText().toString().length(), max));
            tv_text_count.setVisibility(View.VISIBLE);
            // Assigned to watcher so that the dismiss listener can remove it.
            et.addTextChangedListener(watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    tv_text_count.setText(String.format(Locale.CHINESE, "%d/%d", s.length(), contentMaxCount));
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        public void setReplay(boolean isReplay, String replayTarget) {
            this.isReplay = isReplay;
            this.replayTarget = replayTarget;
            // The values are stored for Create(). When the header views already exist, they are
            // also applied at once, using the same labels Create() uses when no custom description
            // is set.
            if (tv_desc != null && tv_target != null) {
                if (isReplay) {
                    tv_desc.setText("回复");
                    tv_target.setText(replayTarget);
                } else {
                    tv_desc.setText("评论");
                    if (TextUtils.isEmpty(replayTarget)) {
                        tv_target.setText("配音作品");
                    } else {
                        tv_target.setText(replayTarget);
                    }
                }
            }
        }

        public Builder setContentView(@LayoutRes int layout) {
            this.layout = layout;
            return this;
        }

        public void setBtnText(String text) {
            this.btnText = text;
        }

        public Builder setOnClickListener(OnSubmitListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public void setReplyHintText(String hint) {
            this.hintText = hint;
            if (et != null && hintText != null && !"".equals(hintText)) {
                et.setHint(hintText);
            }
        }

        public void setText(CharSequence text) {
            // The call is ignored before Create() or when the text is null. The counter uses
            // contentMaxCount, so without a prior setFilters call it reads like "5/0".
            if (et == null || text == null) {
                return;
            }
            et.setText(text);
            // Moves the cursor to after the inserted text.
            GeneralUtils.setSelectionToEnd(et);
            tv_text_count.setText(String.format(Locale.CHINESE, "%d/%d", text.length(), contentMaxCount));
        }

        public void setReplay(String desc, String replayTarget) {
            // Create() uses this description only when reply mode is off.
            this.descText = desc;
            this.replayTarget = replayTarget;
            if (tv_desc != null && tv_target != null) {
                tv_desc.setText(desc);
                tv_target.setText(replayTarget);
            }
        }

        public void setCanEmpty(boolean canEmpty) {
            // The value is only stored; Create() reads it when it sets the send button's enabled
            // state.
            isCanEmpty = canEmpty;
        }

        public EditText getEt() {
            return et;
        }

        /**
         * et is assigned in Create(), so calling this earlier throws a NullPointerException.
         */
        public void requestFocus() {
            et.requestFocus();
        }

        public String getText() {
            return et.getText().toString();
        }
    }

    /**
     * Receives the dialog and the trimmed input, so the implementation decides whether to dismiss
     * the dialog.
     */
    public interface OnSubmitListener {
        void submit(CommentShowDialog dialog, String text);
    }
}
