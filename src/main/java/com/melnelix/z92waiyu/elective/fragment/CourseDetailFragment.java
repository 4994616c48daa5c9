/*
 * Displays a stored HTML string in a fragment's web view. A caller hands the markup to setContent
 * before the fragment's view is created. onCreateView only inflates the layout. onActivityCreated
 * then finds the web view, destroys any earlier instance, and either renders the markup through
 * loadHtml or shows an empty-data toast. The lifecycle callbacks pass pause and resume on to the
 * web view, and onDestroy detaches and tears it down before the fragment goes.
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
 * 课程介绍
 */

public class CourseDetailFragment extends Fragment {
    public View rootView;
    public LollipopFixedWebView webView;
    /**
     * Read only in onActivityCreated, so text set after that is not shown until the view is
     * created again.
     */
    public String content;
    /**
     * Needs webView to be assigned already. The client loads each clicked link in this same view
     * and returns true, so no other app takes the navigation.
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
        // With the wide viewport below, pages open zoomed out to fit the screen width.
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
    public void setContent(String content){
        this.content=content;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_webview, container, false);
         return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After the view is recreated, the field still holds the earlier web view; it is destroyed
        // only when the new lookup returns a different object.
        LollipopFixedWebView oldWebView = webView;
        webView =rootView.findViewById(R.id.webView);
        if (oldWebView != null && oldWebView != webView) {
            oldWebView.destroy();
        }
        // Null and the empty string both count as missing, leaving the web view blank.
        if(null!=content&&!"".equals(content)){
            loadHtml(content);
        }else{
            ToastUtil.show(getActivity(),R.string.data_empty);
        }
    }
    @Override
    public void onDestroy() {
        if (webView != null) {
            // Removing the view from its parent first means the hierarchy no longer holds a
            // destroyed view.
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
        // pauseTimers acts on every web view in the process, not just this one; onResume undoes it
        // in reverse order.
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
