/*
 * Shows web content in an AgentWeb view, either by loading the "url" extra or by wrapping the
 * "content" extra in an HTML page. onCreate runs init for bar styling and registration with
 * MyApplication, sets the layout, reads the extras, then builds the web view in initView.
 * readIntentExtras must come before initView, which reads title, margin, url and content. Pause,
 * resume and destroy go to AgentWeb's lifecycle before the superclass, and chromeClient ties page
 * alerts, titles and window closing back to this activity.
 */
package com.melnelix.z92waiyu.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.mirageengine.mobile.parallaxback.BaseParallaxActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.StatusBarUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

public class Html5Activity3 extends BaseParallaxActivity {
	public String url;
	public String content;
	public String title;

	public TextView titleView;

	public int margin;

	public AgentWeb agentWeb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the window's status and navigation bar settings are in
		// place before the layout is set.
		init();
		setContentView(2131492968);

		readIntentExtras();

		initView();
	}
	@Override
	public void onDestroy() {
		agentWeb.getWebLifeCycle().onDestroy();
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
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


	public final void readIntentExtras() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		content = intent.getStringExtra("content");
		title = intent.getStringExtra("title");
		margin = intent.getIntExtra("margin",0);
		// Either extra is enough; with neither, a toast is shown and the activity finishes, though
		// onCreate still goes on to initView.
		if(url == null&&content == null) {
			ToastUtil.show(this,"打开异常！");
			finish();
		}
	}

	/**
	 * Wraps the fragment in a full page with a fixed, non-scalable viewport and a script that
	 * shrinks inline-styled images wider than the screen, loads it, and returns the wrapped page.
	 * The script drops the last two characters ("px"): on a 400-wide screen, an image styled 800px
	 * by 600px becomes 380px wide and 380/(800/600) = 285px high. Images with no inline width are
	 * left alone.
	 */
	public final String loadHtmlContent(String originHtml){
		String html="<!DOCTYPE html><html lang=\"zh-CN\"><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\"/></head><body >"
				+ originHtml
				+ "<br/><br/></body><script>var img = document.getElementsByTagName(\"img\");\n" +
				"                        var width = window.screen.width;\n" +
				"                        var height = window.screen.height;\n" +
				"                       for(var i=0,j=null==img?0:img.length;i<j;i++){\n" +
				"                            var clientWidth = img[i].style.width.substring(0,img[i].style.width.length-2);\n" +
				"\t\t\t\t\t\t\tif(clientWidth>width){\n" +
				"                            var clientHeight = img[i].style.height.substring(0,img[i].style.height.length-2);\n" +
				"                                img[i].style.width = width-20+\"px\";\n" +
				"\t\t\t\t\t\t\t\timg[i].style.height =(width-20)/(clientWidth/clientHeight)+\"px\";\n" +
				"\t\t\t\t\t\t\t}\n" +
				"                        } </script></html>";
		agentWeb.getWebCreator().getWebView().loadDataWithBaseURL("",html, "text/html", "utf-8", null);
		return html;
	}

	public final void init() {
		StatusBarUtil.setTranslucentStatus(this, true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			getWindow().setNavigationBarColor(Color.WHITE);

			// Each helper returns whether it worked, so the next one is tried only after the
			// previous one fails.
			if (!StatusBarUtil.setStatusBarDarkMode(true, this)) {
				// 如果调用魅族的方法设置状态栏黑色字体失败，则调用Android 6.0之后的方法设置
				if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
					StatusBarUtil.setAndroidMStatusDarkMode(true, this);
				}
			}

		}
		MyApplication.getInstance().addActivity(this);
	}

	public final void initView() {
        LinearLayout webParent = findViewById(R.id.html5_3_web_parent);
		titleView = findViewById(R.id.tv_title);
		if(!TextUtils.isEmpty(title)){
			titleView.setText(title);
		}
		// Left padding is the full converted margin and right padding half of it: if dip2px
		// returns 20, the left gets 20 px and the right 10 px.
		if(margin!=0){
			int padding = DensityUtil.dip2px(this,margin);
			webParent.setPadding(padding,0,padding/2,0);
		}

		AgentWeb.PreAgentWeb preAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(webParent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebChromeClient(chromeClient)
                .setWebViewClient(new WebViewClient())
				.setMainFrameErrorView(2131493524,-1)
				.setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
				.createAgentWeb()
				.ready();

    	agentWeb = preAgentWeb.get();

		// Applied before anything is loaded below, so the first page already uses these settings.
		WebSettings webSettings = agentWeb.getAgentWebSettings().getWebSettings();
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Non-empty content wins over url; url is loaded only when content is null or empty.
		if(TextUtils.isEmpty(content)){
			preAgentWeb.go(url);
		}else{
			loadHtmlContent(content);
		}
	}

    /**
     * A field initializer, so it exists before initView hands it to AgentWeb.
     */
    public final WebChromeClient chromeClient = new WebChromeClient(){
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Empty alerts get the default handling; others show a one-button dialog, and
            // result.confirm runs at once so the page script does not wait for the dialog.
            if (TextUtils.isEmpty(message)) {
                return super.onJsAlert(view, url, message, result);
            }
            GeneralUtils.showSingleDialog(Html5Activity3.this, "来自网页:" + url + "的提示", message, "确定");
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
			// A title from the intent wins; the page title is shown only when none was given.
			if(TextUtils.isEmpty(Html5Activity3.this.title)){
				if(!TextUtils.isEmpty(title)){
					Html5Activity3.this.titleView.setText(title);
				}
			}
        }

        @Override
        public void onCloseWindow(WebView view) {
            // A page calling window.close ends the whole activity.
            Html5Activity3.this.finish();
        }
    };
}
