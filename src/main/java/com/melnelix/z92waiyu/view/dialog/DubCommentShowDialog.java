/*
 * Creates a bottom-anchored input dialog for writing a comment or a reply. Create() inflates the
 * layout, sets the prompt label and target text according to reply mode, and fills a list of
 * quick-comment suggestions. The suggestions come first from a cached JSON list, then from a POST
 * request whose reply returns through the handler as COMMENT_DEMO and is parsed in setData, which
 * refreshes the adapter and re-caches. Tapping a suggestion copies it into the input, and the send
 * button hands the trimmed text to the OnSubmitListener. The context is held weakly, and most
 * methods return early once it is gone.
 */
package com.melnelix.z92waiyu.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.adapter.DubFastCommentRcvAdapter;
import com.melnelix.z92waiyu.utils.CacheUtils;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearItemDecoration;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.lang.ref.WeakReference;
import java.util.List;

import api.ApiResponse;

@SuppressLint("WrongConstant")
public class DubCommentShowDialog extends Dialog {
    /**
     * The "what" code that both tags the suggestion request and routes its reply to setData.
     */
    private static final int COMMENT_DEMO = 1;

    public DubCommentShowDialog(Context context) {
        super(context);
    }

    public DubCommentShowDialog(Context context, int themeResId) {
        super(context, themeResId);

    }

    /**
     * Receives the dialog together with the trimmed input. Nothing here dismisses the dialog after
     * submit, so the listener decides.
     */
    public interface OnSubmitListener {
        void submit(DubCommentShowDialog dialog, String text);
    }

    public static class Builder {
        /**
         * Cache key under which the suggestion strings are kept as a JSON array.
         */
        public static final String CACHE_NAME = "fastCommentCache";
        private String dubId;
        private boolean isReplay;
        private String hintText;
        private String btnText;
        /**
         * When false, Create() disables the input and skips loading suggestions entirely.
         */
        private boolean isCanComment = true;
        /**
         * Decides whether the send button stays enabled while the input is empty.
         */
        private boolean isCanEmpty;

        private RecyclerView commentList;
        private TextView tv_change;
        private View ll_fast_comment;
        private TextView tvSend;
        private TextView tv_target;
        private TextView tv_desc;

        /**
         * The default layout, which setContentView(int) can replace before Create().
         */
        private int layout = 2131493142;
        private DubFastCommentRcvAdapter adapter;

        private EditText editText;
        private OnSubmitListener onClickListener;
        private String descText;
        private String replayTarget;
        private DubCommentShowDialog commentShowDialog;
        /**
         * Held weakly so the Builder does not keep the context alive. Every use checks get() for
         * null.
         */
        private WeakReference<Context> contextReference;
        private View contentView;
        @SuppressLint("HandlerLeak")
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Code 0 shows a fixed toast, COMMENT_DEMO passes the response text to
                    // setData, and any other code is ignored.
                    case 0:
                        ToastUtil.showToast(2131755843);
                        break;
                    case COMMENT_DEMO:
                        Builder.this.setData(msg.obj.toString());
                        break;
                    default:
                        break;
                }
            }
        };

        public Builder(Context context) {
            contextReference = new WeakReference<>(context);
        }

        public Builder(Context context, String dubId) {
            contextReference = new WeakReference<>(context);
            this.dubId = dubId;
        }

        /**
         * Asks for suggestions for dubId with a size of 5 and the user's token and time. The reply
         * reaches the handler as COMMENT_DEMO, tagged by the context. Any exception while building
         * or sending is printed and swallowed.
         */
        private void sendRequest() {
            try {
                ApiResponse response = new ApiResponse();
                response.put("token", SettingUtil.getUserToken());
                response.put("currentTime", GlobalUtil.getCurrentTime());
                response.put("dubId", dubId);
                response.put("size", 5);
                // Checked after the parameters are built, so a released context skips only the
                // send.
                if (contextReference == null || contextReference.get() == null) {
                    return;
                }
                HttpUtil.sendPostEncode(response.build(), "https://api.app.example/api/app/vshow/commentDemo", handler,
                        COMMENT_DEMO, GeneralUtils.getTagByContext(contextReference.get()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public DubCommentShowDialog Create() {
            // Returns null when the context is gone. It also returns null further down if the
            // dialog has no window.
            if (contextReference == null || contextReference.get() == null) {
                return null;
            }
            final Context context = contextReference.get();
            commentShowDialog = new DubCommentShowDialog(context, 2131820786);
            // Touching outside the sheet cancels it.
            commentShowDialog.setCanceledOnTouchOutside(true);
            contentView = View.inflate(context, layout, null);
            editText = contentView.findViewById(R.id.et_content);
            commentList = contentView.findViewById(R.id.rv_fast_comment);
            tv_change = contentView.findViewById(R.id.tv_change);
            ll_fast_comment = contentView.findViewById(R.id.ll_fast_comment);

            tvSend = contentView.findViewById(R.id.tv_send);
            tv_target = contentView.findViewById(R.id.tv_reply_target);
            tv_desc = contentView.findViewById(R.id.tv_reply_desc);
            if (hintText != null && !"".equals(hintText)) {
                editText.setHint(hintText);
            }
            if (!TextUtils.isEmpty(btnText)) {
                tvSend.setText(btnText);
            }

            // Label priority: reply mode uses the fixed reply label with the target, then a custom
            // descText if set, and otherwise the fixed comment label with the target or a fixed
            // default target.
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

            commentList.setHasFixedSize(true);
            commentList.setLayoutManager(new LinearLayoutManager(context));
            commentList.addItemDecoration(new LinearItemDecoration(DensityUtil.dip2px(context, 8)));
            // A readable cached list is shown at once, and the request still refreshes it. A cache
            // entry that fails to parse is removed and a request is sent.
            if (isCanComment) {
                String fastCommentRcvCache = CacheUtils.getInstance().getString(CACHE_NAME);
                if (!TextUtils.isEmpty(fastCommentRcvCache)) {
                    try {
                        // The anonymous TypeToken subclass keeps the generic List<String> type so
                        // Gson can build a typed list.
                        List<String> list = new Gson().fromJson(fastCommentRcvCache, new TypeToken<List<String>>() {
                        }.getType());
                        setAdapter(list);
                        ll_fast_comment.setVisibility(View.VISIBLE);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        CacheUtils.getInstance().remove(CACHE_NAME);
                        sendRequest();
                    }
                }
                sendRequest();
            }
            setListener();
            // Listeners are attached even when commenting is off. Only the input itself is
            // disabled.
            editText.setEnabled(isCanComment);
            // The content takes full width and only the height it needs.
            commentShowDialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Hides the keyboard and moves focus off the input. Pending messages are cleared, and
            // the handler is kept so the dialog can be shown or created again.
            commentShowDialog.setOnDismissListener(dialog -> {
                GeneralUtils.hideSoftInputWindow(context, editText);
                contentView.setFocusable(true);
                contentView.requestFocus();
                handler.removeCallbacksAndMessages(null);
            });
            Window window = commentShowDialog.getWindow();
            if (window == null) return null;
            WindowManager.LayoutParams params = window.getAttributes();
            // Pins the dialog to the bottom at full screen width. The transparent background
            // leaves only the layout's own background visible.
            window.setGravity(Gravity.BOTTOM);
            params.width = ScreenUtils.getScreenWidth();
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return commentShowDialog;
        }

        /**
         * The first call builds the adapter, whose item clicks copy the text into the input and
         * move the cursor to the end. Later calls swap the data in and reattach the adapter if the
         * list lost it.
         */
        private void setAdapter(List<String> list) {
            if (contextReference == null || contextReference.get() == null) {
                return;
            }
            if (adapter == null) {
                adapter = new DubFastCommentRcvAdapter(contextReference.get(), list);
                adapter.setItemClickListener((text, position) -> {
                    if (editText != null) {
                        editText.setText(text);
                        GeneralUtils.setSelectionToEnd(editText);
                    }
                });
                commentList.setAdapter(adapter);
            } else {
                adapter.setmData(list);
                if (commentList.getAdapter() != adapter) {
                    commentList.setAdapter(adapter);
                }
            }

        }

        /**
         * On success, an empty or null list hides the suggestion area and leaves the old cache in
         * place. A non-empty list is cached for 60*60*1000 ms, which is one hour. A login code
         * opens a login popup anchored to the list, and any other code shows the server message.
         */
        private synchronized void setData(String value) {
            ApiResponse response = new ApiResponse(value);
            if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
                List<String> list = response.getList();
                setAdapter(list);
                if (list == null || list.isEmpty()) {
                    ll_fast_comment.setVisibility(View.GONE);
                } else {
                    ll_fast_comment.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    CacheUtils.getInstance().put(CACHE_NAME, gson.toJson(list), 60 * 60 * 1000);
                }
            } else if (ApiResponse.LOGIN_CODE.equals(response.getCode())) {
                if (contextReference == null || contextReference.get() == null) {
                    return;
                }
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(contextReference.get());
                loginPopupWindow.show(commentList);
            } else {
                ToastUtil.showLongToast(response.getMessage());
            }
        }

        private void setListener() {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any non-empty text enables send, even whitespace only, which submit then
                    // trims to an empty string. Empty text falls back to isCanEmpty, which is read
                    // at each change.
                    if (s.length() > 0) {
                        tvSend.setEnabled(true);
                    } else {
                        tvSend.setEnabled(isCanEmpty);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Sets the initial state, since the input starts empty.
            tvSend.setEnabled(isCanEmpty);
            tvSend.setOnClickListener((v) -> {
                // Does nothing until a listener is set and Create() has produced the dialog.
                if (onClickListener == null || commentShowDialog == null) {
                    return;
                }
                if (contextReference == null || contextReference.get() == null) {
                    return;
                }
                GeneralUtils.hideSoftInputWindow(contextReference.get(), editText);
                onClickListener.submit(commentShowDialog, editText.getText().toString().trim());
            });
            tv_change.setOnClickListener(v -> {
                // Refreshes the suggestions, with rapid repeat taps filtered by isFastClick.
                if (!GlobalUtil.isFastClick()) {
                    sendRequest();
                }
            });
        }

        public EditText getEt() {
            return editText;
        }

        public String getText() {
            // Returns the untrimmed text, unlike submit. It needs Create() to have run, since
            // editText is null before then.
            return editText.getText().toString();
        }

        public void requestFocus() {
            editText.requestFocus();
        }

        public void setBtnText(String btnText) {
            this.btnText = btnText;
        }

        /**
         * Needs Create() to have run, because ll_fast_comment is null before then.
         */
        public void isOpenFastComment(boolean open) {
            if (open) {
                ll_fast_comment.setVisibility(View.VISIBLE);
            } else {
                ll_fast_comment.setVisibility(View.GONE);
            }
        }

        public void openInputMethod() {
            if (contextReference == null || contextReference.get() == null) {
                return;
            }
            InputMethodManager inputMethodManager = (InputMethodManager) contextReference.get().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager == null) {
                return;
            }
            // Toggles the soft input first, then requests it for editText and gives editText
            // focus.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            inputMethodManager.showSoftInput(editText, 4);
            editText.requestFocus();
        }

        /**
         * Values are stored for Create(). After Create(), the labels update right away using the
         * same rules as Create(), except that descText is ignored here.
         */
        public void setReplay(boolean isReplay, String replayTarget) {
            this.isReplay = isReplay;
            this.replayTarget = replayTarget;
            if (tv_desc == null || tv_target == null) {
                return;
            }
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

        /**
         * Create() uses descText only when reply mode is off.
         */
        public void setReplay(String descText, String replayTarget) {
            this.descText = descText;
            this.replayTarget = replayTarget;
            if (tv_desc == null || tv_target == null) {
                return;
            }
            tv_desc.setText(descText);
            tv_target.setText(replayTarget);
        }

        /**
         * 回复框提示文案
         */
        public void setReplyHintText(String hintText) {
            this.hintText = hintText;
            if (editText != null && hintText != null && !"".equals(hintText)) {
                editText.setHint(hintText);
            }
        }

        public void setCanComment(boolean canComment) {
            // Read only in Create(), so it must be set before Create() is called.
            isCanComment = canComment;
        }

        public void setCanEmpty(boolean canEmpty) {
            // Also read on every text change, so a later change applies from the next edit but not
            // to the current button state.
            isCanEmpty = canEmpty;
        }

        public Builder setContentView(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder setOnClickListener(OnSubmitListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }
    }
}
