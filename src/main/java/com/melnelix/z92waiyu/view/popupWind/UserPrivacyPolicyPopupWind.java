/*
 * Shows the privacy-policy page in a centred popup that holds a WebView built in code. The
 * constructor inflates the layout, adds the WebView to it and starts loading the address taken
 * from a string resource. Calling show() dims the screen behind the popup, and the OK button
 * closes it. Closing restores full opacity, then detaches and destroys the WebView so it does not
 * outlive the popup.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;

public class UserPrivacyPolicyPopupWind extends PopupWindow {

    private Context mContext;
    private LinearLayout web_layout;
    private WebView mWebView;

    public UserPrivacyPolicyPopupWind(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    /**
     * 初始化
     */
    @SuppressLint("WrongConstant")
    private void init() {
        LayoutInflater inflaterService = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, the method returns before any content, size or dismiss
        // listener is set, so the popup stays empty.
        if (inflaterService == null) {
            return;
        }
        View contentView = inflaterService.inflate(R.layout.user_privacy_policy_pop_wind_layout, null);

        initView(contentView);

        setContentView(contentView);
        // The height is the full screen width and the width is two-thirds of it; on a 1080 px wide
        // screen that gives 720 x 1080.
        int sw = ScreenUtils.getScreenWidth();
        int sh = sw;
        sw = sw * 2 / 3;
        setWidth(sw);
        setHeight(sh);
        setAnimationStyle(R.style.MenuAnim);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));

        // Teardown order matters: the WebView is removed from its parent, loading is stopped and
        // it is blanked before destroy(); nulling the field keeps a second dismiss from touching
        // it again.
        setOnDismissListener(() -> {
            PopUpWindowUtil.setBackgroundAlpha(mContext, 1.0f);
            if (mWebView != null) {
                ViewParent parent = mWebView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(mWebView);
                }
                mWebView.stopLoading();
                mWebView.getSettings().setJavaScriptEnabled(false);
                mWebView.clearHistory();
                mWebView.loadUrl("about:blank");
                mWebView.setWebChromeClient(null);
                mWebView.setWebViewClient(null);
                mWebView.clearView();
                mWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            }
        });
    }

    private void initView(View contentView) {
        web_layout = contentView.findViewById(R.id.web_layout);
        contentView.findViewById(R.id.tv_ok).setOnClickListener(v -> UserPrivacyPolicyPopupWind.this.dismiss());

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        // The WebView is built from the popup's context, not declared in the layout, so it fills
        // web_layout and can be freed on its own when the popup closes.
        mWebView = new WebView(mContext);
        mWebView.setLayoutParams(linearParams);
        web_layout.addView(mWebView);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(true);
        mWebView.loadUrl(GeneralUtils.getString(R.string.user_privacy_policy_url));
    }

    /**
     * 显示窗口
     */
    public void show(View anchorRoot) {
        // With no anchor the call does nothing, so the background is never dimmed without the
        // popup being shown.
        if (anchorRoot == null) {
            return;
        }
        PopUpWindowUtil.setBackgroundAlpha(this.mContext, 0.7f);
        showAtLocation(anchorRoot, Gravity.CENTER, 0, 0);
    }

}
