/*
 * Displays a stored HTML string in a fragment's web view, doing all setup while the view is
 * created. The markup must reach setContent before onCreateView runs. onCreateView stops and
 * destroys any earlier web view, inflates the layout, finds the new view, and either renders the
 * markup via loadHtml or shows an empty-data toast. The pause, resume and destroy callbacks then
 * act on that web view.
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

import androidx.fragment.app.Fragment;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.LollipopFixedWebView;

public class SyllabusFragment extends Fragment {
    public View rootView;
    public LollipopFixedWebView webView;
    /**
     * Read only in onCreateView, so it must be set before the fragment's view is built.
     */
    public String content;
    /**
     * The client keeps link clicks inside this view by loading the URL itself and returning true.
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
        // Non-null only when the view was built before, so the old web view is stopped and
        // destroyed before the field is repointed.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        rootView = inflater.inflate(R.layout.fragment_teacher_introduction, container, false);
        webView =rootView.findViewById(R.id.webView1);
        // An empty string is treated like null and ends in the toast.
        if(null!=content&&!"".equals(content)){
            loadHtml(content);
        }else{
            ToastUtil.show(getActivity(),R.string.data_empty);
        }
        return rootView;
    }
    @Override
    public void onDestroy() {
        if (webView != null) {
            // Detaching from the parent comes before destroy so the layout no longer references
            // the view.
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
        // pauseTimers is process-wide and affects all web views; onResume restores timers before
        // resuming the view.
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
