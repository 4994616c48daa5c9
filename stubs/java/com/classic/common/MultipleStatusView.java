// Stand-in for MultipleStatusView (com.classic.common), not served: only the members this app calls.
package com.classic.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows either its own children (the content) or one status panel in their place: loading, empty
 * or error. A tap on the empty or error panel goes to the retry listener. The panel texts are the
 * library's strings, pinned in R$string.
 */
public class MultipleStatusView extends FrameLayout {

    public static final int STATUS_CONTENT = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_EMPTY = 2;
    public static final int STATUS_ERROR = 3;

    private int viewStatus = STATUS_CONTENT;
    private OnClickListener retryListener;
    private LinearLayout statusPanel;
    private ProgressBar progressBar;
    private TextView statusText;

    /**
     * The XML attributes that name custom loading, empty, error or content layouts are not read in
     * this stub; the library inflates those layouts, while this stub builds one plain panel of a
     * spinner and a text the first time show needs it.
     */
    public MultipleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getViewStatus() {
        return viewStatus;
    }

    public void setOnRetryClickListener(OnClickListener listener) {
        retryListener = listener;
    }

    public void showContent() {
        show(STATUS_CONTENT, 0);
    }

    public void showLoading() {
        show(STATUS_LOADING, R$string.loading_text);
    }

    public void showEmpty() {
        show(STATUS_EMPTY, R$string.empty_view_hint);
    }

    public void showError() {
        show(STATUS_ERROR, R$string.error_view_hint);
    }

    private void show(int status, int textId) {
        viewStatus = status;
        if (statusPanel == null && status != STATUS_CONTENT) {
            statusPanel = new LinearLayout(getContext());
            statusPanel.setOrientation(LinearLayout.VERTICAL);
            statusPanel.setGravity(Gravity.CENTER);
            progressBar = new ProgressBar(getContext());
            statusText = new TextView(getContext());
            statusText.setGravity(Gravity.CENTER);
            statusPanel.addView(progressBar);
            statusPanel.addView(statusText);
            statusPanel.setOnClickListener(v -> {
                if (retryListener != null && (viewStatus == STATUS_EMPTY || viewStatus == STATUS_ERROR)) {
                    retryListener.onClick(v);
                }
            });
            addView(statusPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isPanel = child == statusPanel;
            child.setVisibility(isPanel == (status != STATUS_CONTENT) ? VISIBLE : GONE);
        }
        if (status != STATUS_CONTENT) {
            progressBar.setVisibility(status == STATUS_LOADING ? VISIBLE : GONE);
            statusText.setText(textId);
        }
    }
}
