/*
 * Shows one news item in a WebView. The intent carries a news id and a from-push flag: initData
 * reads them, and loadData loads the item's mobile detail page by that id. A Handler dispatches
 * string replies by message code: 0 shows an error toast, 1 parses a detail reply into the title
 * and wrapped HTML, and 2 opens the share dialog with the reply's fields. Tapping the base
 * container posts a request tagged 2, which matches the sharing case. A rightward swipe on the
 * WebView and the back key both leave through exitPage.
 */
package com.melnelix.z92waiyu.show.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.littleredbook.Littleredbook;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.Map;

import api.ApiResponse;

/**
 * 花边新闻
 */
public class InformationDetailsActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * 资讯详情Response报文解析
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The cast runs before the switch, so msg.obj must be a String or null for every code;
            // codes other than 0, 1 and 2 are ignored.
            String resp = (String) msg.obj;
            switch (msg.what){
                case 0:
                    ToastUtil.show(InformationDetailsActivity.this,2131755843);
                    break;
                case 1:
                    parseDetailResponse(resp);
                    break;
                case 2:
                    shareNews(getApplicationContext(), null, false, resp);
                    break;
            }
        }
    };
    public WebView webView;
    public TextView titleView;
    public RelativeLayout container;
    public String htmlHead;
    public String htmlTail;
    /**
     * Set to -1 when the intent has no "newsId" extra; that -1 then goes straight into the detail
     * page path.
     */
    public int newsId;
    public boolean fromPush;

    public ProgressBar progressBar;

    /**
     * The extra keys "newsId" and "isPush" must match the ones readIntentExtras reads back.
     */
    public static Intent newIntent(Context context, int requestId, boolean fromPush) {
        Intent intent = new Intent(context, InformationDetailsActivity.class);
        intent.putExtra("newsId",requestId);
        intent.putExtra("isPush",fromPush);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return 2131492974;
    }

    @Override
    public void initView() {
        initViews();
        setListener();
    }

    public final void setListener() {
        container.setOnClickListener(this);
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        newsId = intent.getIntExtra("newsId", -1);
        fromPush = intent.getBooleanExtra("isPush", false);
    }

    /**
     * Posts a JSON body holding newsId, passing the handler and the tag 2, the same number as the
     * handler's share case; any exception while building or sending is only printed.
     */
    public void requestDetail() {
        try{
            ApiResponse respBean = new ApiResponse();
            respBean.put("newsId", newsId);
            HttpUtil.sendPost(respBean.toJsonString(), "https://api.lingoapp.example/api/app/news/detail",handler,2,getCreateTime());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void loadData() {
       loadDetailPage(newsId);
    }

    /**
     * The page path is built from the id and passed through HttpUtil.toServerUrl before loading;
     * exceptions are only printed.
     */
    public final void loadDetailPage(int requestId){
        try {
            webView.loadUrl(HttpUtil.toServerUrl("https://api.lingoapp.example/news/detail_wap/"+requestId+".html"));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Wraps an HTML fragment in a fixed-scale viewport head and a tail script. The script takes
     * each image's inline width and height, strips their last two characters (the "px" unit) and
     * shrinks any image wider than the screen. Example: a 360-pixel screen and an image styled
     * 800px x 400px become 340px wide and 340/(800/400) = 170px high. The base URL gives relative
     * links in the fragment a root.
     */
    public final void loadHtmlContent(String htmlContent){
        htmlHead="<!DOCTYPE html><html lang=\"zh-CN\"><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\"/></head><body >";
        htmlTail="<br/><br/></body><script>var img = document.getElementsByTagName(\"img\");\n" +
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
        String htmlData = htmlHead+ htmlContent+htmlTail;
        webView.loadDataWithBaseURL("https://api.lingoapp.example/",htmlData, "text/html", "utf-8", null);
    }

    public final void initViews(){
        container = findViewById(R.id.base_container);
        // Puts an ImageView with a drawable into the base container, which is the tap target for
        // sharing.
        ImageView containerImage = new ImageView(this);
        containerImage.setImageResource(2131558765);
        container.addView(containerImage);
        titleView = findViewById(R.id.title_info);
        progressBar = findViewById(R.id.progressBar);

        titleView.setText("花边新闻");

        webView = findViewById(R.id.activity_information_details_web_view);
        // Swipe-back detection: the press position is stored on down and the latest position on
        // each move. On up, a rightward move over 250 px with vertical drift under 50 px counts as
        // a swipe; for example, down at (100,500) and up at (400,520) gives dx 300 and dy 20, so
        // the page exits. Returning false still lets the WebView handle the touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        lastX = downX;
                        lastY = downY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if ((lastX - downX) > 250) {
                            if (Math.abs(lastY - downY) < 50) {
                                // 向右滑动
                                exitPage();
                            }
                        }
                        break;
                }
                return false;
            }});
        WebSettings webSettings = webView.getSettings();
        //让WebView能够执行javaScript
        webSettings.setJavaScriptEnabled(true);
        //让JavaScript可以自动打开windows
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置此属性，可任意比例缩放。大视图模式
        webSettings.setUseWideViewPort(true);
        // 设置不出现缩放工具
        webSettings.setDisplayZoomControls(false);
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //告诉WebView启用JavaScript执行。默认的是false。
        webSettings.setJavaScriptEnabled(true);
        //缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // 排版适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //支持缩放
        webSettings.setSupportZoom(true);
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setBuiltInZoomControls(true);
        // 设置WebView的字体大小，默认为16
        webSettings.setDefaultFixedFontSize(13);

        webSettings.setDefaultTextEncodingName("UTF-8");

        // 使用默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setSaveFormData(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // A plain WebViewClient makes link navigation stay inside this WebView instead of going to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden once loading reaches 100; below that it is shown with the
                // current value.
                if (newProgress >=100){
                    progressBar.setVisibility(View.GONE);
                }else {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A code of "0000" means success: the first entry of the reply list is read as a map for the
     * news content and title. Any other code shows the server message.
     */
    public final void parseDetailResponse(String data){
        ApiResponse respBean = new ApiResponse(data);
        if ("0000".equals(respBean.getCode())) {
            Map params = (Map) respBean.getList().get(0);
            String htmlData = (String) params.get("newsContent");
            String title = (String) params.get("newsTitle");
            titleView.setText(title);
            loadHtmlContent(htmlData);
        } else {
            Toast.makeText(this, respBean.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the base container is handled; clicks on other views fall through.
        switch (v.getId()){
            case R.id.base_container:
                requestDetail();
                break;
        }
    }

    /**
     * Detaches the WebView's children and destroys it to release its resources before the field is
     * cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

    /**
     * Runs only on a "0000" reply, reading content, title, link and image from it. A false isView
     * makes the share silent, and a null platform leaves the choice open. The link gets "?"
     * appended in the title URL, the text and the URL, and the image path is prefixed with the
     * media host. Two platforms are hidden from the share list.
     */
    public final void shareNews(Context context, String platformToShare, final boolean isView,String data) {
        ApiResponse respBean = new ApiResponse(data);
        if ("0000".equals(respBean.getCode())) {
            String text = (String) respBean.get("content");
            String title = (String) respBean.get("title");
            String link =  (String) respBean.get("link");
            String newsImgUrl = (String) respBean.get("image");
            OnekeyShare oks = new OnekeyShare();
            oks.setSilent(!isView);
            if (platformToShare != null) {
                oks.setPlatform(platformToShare);
            }
            oks.addHiddenPlatform(Douyin.NAME); //隐藏抖音平台
            oks.addHiddenPlatform(Littleredbook.NAME); //隐藏小红书平台
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            oks.setDialogMode(true);
            oks.setTitle(title);
            oks.setTitleUrl(link+"?");
            // text是分享文本
            oks.setText(text + " " + link + "?");

            oks.setImageUrl("https://media.lingoapp.example"+newsImgUrl);
            oks.setUrl(link+"?");
            // site是分享此内容的网站名称
            oks.setSite("LingoApp");
            // siteUrl是分享此内容的网站地址
            oks.setSiteUrl("https://lingoapp.example");

            // 启动分享GUI
            oks.show(context);
        } else {
            ToastUtil.show(this,respBean.getMessage());
        }
    }

    /**
     * Shared by the touch listener across the down, move and up events of one gesture, in view
     * pixels.
     */
    public float downX=0f,downY=0f,lastX=0f,lastY=0f;

    /**
     * Back goes through the same exit path as the swipe, so a page opened from a push reopens
     * IndexActivity.
     */
    @Override
    public void onBackPressed() {
        exitPage();
    }

    public final void exitPage(){
        // When opened from a push, starts IndexActivity before finishing; otherwise just finishes.
        if (fromPush){
            Intent intent = new Intent(this,IndexActivity.class);
            startActivity(intent);
            InformationDetailsActivity.this.finish();
        }else {
            InformationDetailsActivity.this.finish();
        }
    }
}
