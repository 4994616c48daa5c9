/*
 * Displays a stored HTML string in a fragment's web view once the host activity exists. setContent
 * must run before onActivityCreated. onCreateView only inflates the layout. onActivityCreated
 * destroys any web view left from an earlier creation, finds the new one, and either loads the
 * markup through loadHtml or shows an empty-data toast. Pause, resume and destroy then forward to
 * that web view.
 */
package com.melnelix.z92waiyu.elective.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.LollipopFixedWebView;

/**
 * 教师介绍
 */

public class TeacherIntroductionFragment extends Fragment {
    public View rootView;
    public LollipopFixedWebView webView;
    /**
     * Consulted only in onActivityCreated, so later changes are not rendered until the view is
     * rebuilt.
     */
    public String content;

    /**
     * Requires webView to be assigned. Every link click is loaded in place, because returning true
     * stops the system from handling the URL.
     */
    public final void loadHtml(String html) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        //设置是否支持缩放
        settings.setSupportZoom(true);
        //设置布局的显示方式
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // Overview mode plus the wide viewport show the page zoomed out to the screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        //支持自动加载图片
        settings.setLoadsImagesAutomatically(true);
        //设置在本地存储数据
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //设置支持js脚本
        settings.setJavaScriptEnabled(true);
        //设置是否使用内置控件
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        webView.loadDataWithBaseURL("file://", html, "text/html",
                "utf-8", "about:blank");
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_course_detail, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any web view kept from an earlier view creation is destroyed before the field points at
        // the newly inflated one.
        if (webView != null) {
            webView.destroy();
        }
        webView = rootView.findViewById(R.id.webView2);

        // Null or empty text shows the toast instead of loading anything.
        if (null != content && !"".equals(content)) {
            loadHtml(content);
        } else {
            ToastUtil.show(getActivity(), R.string.data_empty);
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The view is pulled out of its parent before destroy so the layout holds no destroyed
            // child.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.clearHistory();
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // pauseTimers is global to the process; resume brings timers back before calling onResume.
        webView.onPause();
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        webView.resumeTimers();
        webView.onResume();
        super.onResume();
    }
}
