/*
 * Builds a bottom comment sheet with a refreshable list of comments, a placeholder image when the
 * list is empty, a comment count header, and an input field with a send button. Builder.Create()
 * inflates the layout, binds the views, wires the adapter and listeners, and returns a new dialog;
 * the other Builder methods then update that sheet in place. Most update methods read views that
 * Create() assigns, so they must be called after it. setData, setOnClickListener, setContentView
 * and setPushListener instead supply values that Create() reads. CommentDialog.show() widens the
 * window to the screen width each time the dialog is shown.
 */
package com.melnelix.z92waiyu.view.dialog;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.elective.adapter.CommentAdapter;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentDialog extends Dialog {
    public CommentDialog(Context context) {
        super(context);
    }

    public CommentDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private RecyclerView rcv;
        private EditText et;
        private TextView tvSend, tv_comment_count;
        private View.OnClickListener onClickListener;
        @LayoutRes
        private int layout = 2131493137;
        /**
         * Holds the data handed to the adapter in Create(); it stays null if setData was never
         * called.
         */
        private List list;
        private CommentAdapter adapter;
        private Context context;
        private int commentCount = 0;
        /**
         * Kept only until Create() passes it to the refresh layout.
         */
        private RefreshListenerAdapter onRefreshListener;
        private TwinklingRefreshLayout refreshLayout;
        private ImageView ivBackground;

        public CommentDialog Create() {
            // Each call builds a fresh dialog and rebinds the Builder's view fields to the newly
            // inflated layout.
            CommentDialog commentDialog = new CommentDialog(context, 2131820786);
            commentDialog.setCanceledOnTouchOutside(true);
            Window window = commentDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
            }
            View contentView = View.inflate(context, layout, null);
            rcv = contentView.findViewById(R.id.rcv);
            refreshLayout = contentView.findViewById(R.id.refreshLayout);
            refreshLayout.setFloatRefresh(true);
            refreshLayout.setOnRefreshListener(onRefreshListener);
            et = contentView.findViewById(R.id.et);
            tvSend = contentView.findViewById(R.id.tv_send);
            tv_comment_count = contentView.findViewById(R.id.tv_comment_count);
            ivBackground = contentView.findViewById(R.id.iv_background);
            // Sets the background area's height to the screen width, making it a square as wide as
            // the screen.
            LayoutUtils.setLayoutHeight(contentView.findViewById(R.id.rl_background), ScreenUtils.getScreenWidth());

            //    隐藏占位
            if (list != null && list.size() > 0) {
                hideBackGround();
            } else {
                showBackGround();
            }
            tv_comment_count.setText("评论（" + commentCount + "）");
            adapter = new CommentAdapter(context, list);
            rcv.setHasFixedSize(true);
            rcv.setLayoutManager(new LinearLayoutManager(context));
            rcv.setAdapter(adapter);
            // Listeners are attached after the views are bound, because they reference et, tvSend
            // and rcv.
            setListener();
            commentDialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return commentDialog;
        }

        private void setListener() {
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Send is enabled only while the field holds text; emptying the field disables
                    // send and resets the hint.
                    if (charSequence.length() > 0) {
                        tvSend.setEnabled(true);
                    } else {
                        tvSend.setEnabled(false);
                        et.setHint("让臣妾来评论几句~");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // The send click goes to the caller, who reads the text with getText() and clears it
            // with clearText().
            tvSend.setOnClickListener(onClickListener);
            rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Any scroll state change, including the start of a drag, hides the keyboard
                    // and drops focus so the keyboard does not cover the list.
                    closeInputMethod();
                    et.clearFocus();
                }
            });
        }

        private void closeInputMethod() {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            // isActive() serves as the test; when it returns false, hiding is skipped.
            boolean isOpen = imm.isActive();//isOpen若返回true，则表示输入法打开
            if (isOpen) {
                imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * ivBackground is assigned in Create(), so calling this before Create() throws a
         * NullPointerException.
         */
        public void hideBackGround() {
            ivBackground.setVisibility(View.GONE);
        }

        public void showBackGround() {
            ivBackground.setVisibility(View.VISIBLE);
        }

        public void addAllData(List list) {
            // Appends to the adapter's data. The placeholder follows only the list passed in here,
            // not the total the adapter holds.
            if (adapter != null)
                adapter.addAll(list);
            if (list != null && list.size() > 0) {
                hideBackGround();
            } else {
                showBackGround();
            }
        }

        public void changeDate(List list) {
            // Replaces the adapter's data with the given list, then shows the placeholder if that
            // list is null or empty.
            if (adapter != null)
                adapter.setmData(list);
            if (list != null && list.size() > 0) {
                hideBackGround();
            } else {
                showBackGround();
            }
        }


        public void clearText() {
            et.setText("");
        }

        public String getText() {
            return et.getText().toString();
        }

        public Builder setContentView(@LayoutRes int layout) {
            this.layout = layout;
            return this;
        }

        public void setData(List mData) {
            // A null list is replaced with an empty one, so the adapter receives a non-null list.
            if (mData == null) {
                this.list = new ArrayList();
            } else {
                this.list = mData;
            }
        }

        public void setPushListener(RefreshListenerAdapter onRefreshListener) {
            // rcv is non-null only after Create(). Before that, the listener is kept so that
            // Create() can attach it.
            if (rcv != null) {
                refreshLayout.setOnRefreshListener(onRefreshListener);
            } else {
                this.onRefreshListener = onRefreshListener;
            }
        }

        //是否自动加载更多
        public void autoLoadMore(boolean isAuto) {
            if (refreshLayout != null) {
                // Enabling load-more also enables automatic loading at the end of the list, and
                // disabling it turns both off. Before Create() this call does nothing.
                refreshLayout.setEnableLoadmore(isAuto);
                refreshLayout.setAutoLoadMore(isAuto);
            }
        }

        public void refreshComplete() {
            if (refreshLayout != null) {
                // Ends both the pull-to-refresh and the load-more animation, whichever one is
                // running.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
            if (tv_comment_count != null) {
                // Updates the header at once if the view exists; otherwise Create() uses the
                // stored count. For example, 12 is shown as "评论（12）".
                tv_comment_count.setText("评论（" + commentCount + "）");
            }
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

    }

    @Override
    public void show() {
        // The width is set after super.show(), when the window is live, so the screen width
        // replaces the width from the theme.
        super.show();
        if (getWindow() == null) return;
        int screenWidth = ScreenUtils.getScreenWidth();
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = screenWidth;
        getWindow().setAttributes(wl);
    }
}
