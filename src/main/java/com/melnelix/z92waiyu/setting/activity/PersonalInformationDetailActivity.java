/*
 * Shows the detail page for one category of personal data, as server-supplied HTML inside an
 * AgentWeb view. start puts the category id into the intent as "iden", and initData reads it back.
 * requestHtml sends that id with the user token; the reply reaches dispatchResponse through
 * handler, which loads the returned HTML into the web view. Links in the page are never followed:
 * webViewClient passes every URL to dispatchUrl, which maps certain keywords to native screens.
 * The activity's pause, resume and destroy hooks are forwarded to the web view.
 */
package com.melnelix.z92waiyu.setting.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.personalCenter.activity.FansOrFollowActivity;
import com.melnelix.z92waiyu.personalCenter.activity.UserInformationCenterActivity;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import api.ApiResponse;

/**
 * 个人信息收集与使用详情页面
 */
public class PersonalInformationDetailActivity extends BaseWhiteStatusActivity {

    /**
     * 标识
     */
    public int identity;
    /**
     * 网页容器
     */
    public AgentWeb agentWeb;

    public static void start(Context context,int identity){
        Intent intent = new Intent(context, PersonalInformationDetailActivity.class);
        intent.putExtra("iden",identity);
        context.startActivity(intent);
    }



    @Override
    public void initData() {
        // Defaults to 0 when the extra is missing; the value is sent unchanged as iden in
        // requestHtml.
        identity = getIntent().getIntExtra("iden",0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal_information_detail;
    }

    @Override
    public void initView() {

        // webChromeClient and webViewClient are instance field initializers, so they already exist
        // when this builder uses them, even though they are declared further down.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent((LinearLayout) findViewById(R.id.personal_info_detail_root), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .setWebChromeClient(webChromeClient)
            .setWebViewClient(webViewClient)
            .setMainFrameErrorView(R.layout.view_error_web, -1)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
            .createAgentWeb()
            .ready()
            .get();

        WebSettings webSettings = agentWeb.getAgentWebSettings().getWebSettings();
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadsImagesAutomatically(true);
        // Cached resources are used whenever present, even if stale; the network is used only on a
        // cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    @Override
    public void loadData() {
        requestHtml();
    }

    @Override
    public void onDestroy() {
        // These three hooks pause, resume and destroy the web view together with the activity.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    /**
     * 网页加载数据
     */
    public final void requestHtml(){
        ApiResponse apiResponse = new ApiResponse();
        try{
            apiResponse.put("token",SettingUtil.getUserToken());
            apiResponse.put("terminal",0);
            // The category id selects which page the server returns; the 1 below matches handler's
            // case 1.
            apiResponse.put("iden",identity);
            apiResponse.put("currentTime",System.currentTimeMillis());
            HttpUtil.sendPostEncode(apiResponse.toJsonString(),
                "https://api.language-app.example/api/app/setting/getDataListSubHtml",
                handler,1,getActivityAttr());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * handler 用来获取网络请求
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 0:
                    ToastUtil.showToast(R.string.error_net_work);
                    break;
                case 1:
                    dispatchResponse(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * webChromeClient
     */
    public final WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            //自定义网页 alert 提示
            if (TextUtils.isEmpty(message)){
                return super.onJsAlert(view,url,message,result);
            }
            GeneralUtils.showSingleDialog(PersonalInformationDetailActivity.this,"来自网页:"+url+"的提示",message,"确定");
            result.confirm();
            return true;
        }

        @Override
        public void onCloseWindow(WebView view) {
            //自定义关闭界面
            PersonalInformationDetailActivity.this.finish();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            //自定义标题
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * webViewClient
     */
    public final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //自定义 url 点击行为
            LogUtil.i("url:"+url);
            // Both overloads return true, so the WebView never navigates by itself; the newer
            // overload extracts the URL string so both paths share dispatchUrl.
            dispatchUrl(url);
            return true;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            //自定义 url 点击行为
            String url = request.getUrl().toString();
            LogUtil.i("url:"+url);
            dispatchUrl(url);
            return true;
        }
    };

    /**
     * 处理webview 的url
     * @param url url地址
     */
    public final void dispatchUrl(String url){
        // Keywords are matched by substring in this order and the first match wins, so a URL
        // containing several keywords goes to the earliest branch. A URL that matches none is
        // dropped with no navigation.
        if (url.contains("personalEdit")){
            //跳转到个人中心页面
            UserInformationCenterActivity.launch(this);
        }else if (url.contains("myElement")){
            //跳转到我的元素
            String uid = SettingUtil.getUserId();
            // The current user id is passed as both ids, so the page shown is the user's own,
            // opened at index 2.
            OtherPeopleHomePageActivity.startWithIndex(this,uid,uid,2);
        }else if (url.contains("myFollow")){
            //跳转到我的关注
            startActivity(FansOrFollowActivity.newIntent(this,
                SettingUtil.getUserId(), "0", true));

        }
    }

    /**
     * 处理返回参数
     * @param responseStr 网络请求结果
     */
    public final void dispatchResponse(String responseStr){
        ApiResponse apiResponse = new ApiResponse(responseStr);
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())){
            String html = apiResponse.getString("html","");
            agentWeb.getUrlLoader().loadDataWithBaseURL("file://",html,"text/html","utf-8","about:blank");
        }else{
            ToastUtil.showToast(apiResponse.getMessage());
        }
    }

}
