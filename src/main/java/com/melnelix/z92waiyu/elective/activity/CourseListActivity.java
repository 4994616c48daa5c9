/*
 * Shows a paged, pull-to-refreshable list of courses for the language ID passed in the launching
 * Intent. loadIntentData starts the first request, and requestCourseList posts it through
 * HttpUtil, which reports back to the handler. On success the handler calls parseCourseResponse,
 * which turns the JSON list into Course objects, and bindCourseList then either replaces or
 * appends the adapter's data depending on the shared pageNo. An optional header card with a Lottie
 * icon is built from extra fields of the page-1 response; the icon's JSON is cached in the
 * external cache directory. setListener must run after initLoadingAndRefresh has assigned
 * refreshLayout.
 */
package com.melnelix.z92waiyu.elective.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.elective.adapter.CourseListAdapter;
import com.melnelix.z92waiyu.elective.model.Course;
import com.melnelix.z92waiyu.pay.activity.CourseVipDetailActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.MD5Util;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.z92waiyu.view.LinearWithHeaderSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import api.ApiResponse;

public class CourseListActivity extends BaseWhiteStatusActivity {

    /**
     * The two extra keys must match the ones read back in loadIntentData; the title is shown in
     * the page's title view.
     */
    public static Intent createIntent(Context context, String languageId, String title){
        Intent intent = new Intent(context, CourseListActivity.class);
        intent.putExtra("languageId", languageId);
        intent.putExtra("title", title);
        return intent;
    }

    /**
     * Receives the results of requestCourseList: what 1 carries the response body in msg.obj,
     * while 0 and -1 are the failure codes handled below.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Each branch first stops both the refresh and load-more indicators, because refresh
            // and load-more share one request path and the handler cannot tell which gesture
            // started it.
            switch (msg.what){
                case 1:
                    if(refreshLayout != null){
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    parseCourseResponse(msg.obj.toString());
                    break;
                case 0:
                    if(refreshLayout != null){//隐藏加载动画
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    if (!isFinishing()) {
                        ToastUtil.show(CourseListActivity.this, R.string.server_get_data_failed);
                    }
                    // Undoes the increment made in onLoadMore so the next scroll retries the same
                    // page; for example, a failed request for page 3 drops pageNo back to 2, and
                    // the next load-more asks for 3 again. Page 1 is never lowered to 0.
                    if (pageNo > 1) {
                        pageNo = pageNo - 1;
                    }
                    break;
                case -1:
                    if(refreshLayout != null){
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    if (pageNo > 1) {
                        pageNo = pageNo - 1;
                    }
                    // The error code comes in arg1 and is shown through the loading view, which
                    // dismissLoading may already have set to null.
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    /**
     * Read once from the Intent; refresh, load-more and retry all reuse it.
     */
    public String languageId;//语言ID

    /**
     * This 1-based page number is sent as "pageno". bindCourseList reads it to choose between
     * replacing and appending, so it must still name the page whose response is being bound.
     */
    public int pageNo = 1;//页码
    public TwinklingRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public PageLoadingView loadingView;
    public CourseListAdapter adapter;
    /**
     * Stays null unless a page-1 response carried a non-empty courseId. Whether it exists decides
     * if the item decoration leaves space for a header.
     */
    public View headerView;//recycler view 的head

    @Override
    public int getLayoutResId() {
        return R.layout.activity_activity_list;
    }

    @Override
    public void onInitLoad() {
        loadIntentData();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onAfterViewCreated() {
        super.onAfterViewCreated();
        setListener();
    }

    /**加载传过来的信息*/
    public final void loadIntentData(){
        Intent intent = getIntent();
        if(intent != null){
            // If this extra is absent, languageId stays null and the branch below shows a no-data
            // toast instead of requesting.
            languageId = intent.getStringExtra("languageId");

            String title = intent.getStringExtra("title");
            if(!"".equals(title)){
                TextView tvTitle = findViewById(2131298051);
                tvTitle.setText(title);
            }
        }else {
            ToastUtil.show(this, R.string.could_not_open_the_page);
            finish();
        }

        if(languageId != null){
            try {
                requestCourseList(languageId);
            } catch (Exception e) {
                e.printStackTrace();
                if(refreshLayout != null){
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }
            }
        }else {
            ToastUtil.show(this, "暂时没有数据");
            // Without a language there is nothing to load, so the loading spinner is removed right
            // away.
            dismissLoading();
        }
    }

    /**网络请求 获取课程信息列表*/
    public final void requestCourseList(String languageId){
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("languageId", languageId);
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            String token = SettingUtil.getUserToken();
            // The token is sent only when the user is logged in. Without it, the server may answer
            // NEED_LOGIN, which parseCourseResponse handles.
            if (!TextUtils.isEmpty(token)) {
                apiResponse.put("token", token);
            }
            apiResponse.put("terminal", 0);
            apiResponse.putInt("pageno", pageNo);
            // 15 rows per page. bindCourseList uses the same 15 to decide whether more pages may
            // exist, so the two must change together.
            apiResponse.putInt("pagerows", 15);
            String url = "https://api.courses.example/api/app/course/getLanguageCourses";
            // The 1 passed here is the what-code the handler treats as success. The request tag
            // ties the call to this screen.
            HttpUtil.sendPostEncode(apiResponse.buildParams(), url, handler, 1, true, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**解析服务器返回的 课程信息列表*/
    public final void parseCourseResponse(String result){
        ApiResponse response = new ApiResponse(result);
        // The status string selects one of three paths: bind the data, show the login popup, or
        // show the server's message.
        if(ApiResponse.SUCCESS.equals(response.getStatus())){
            List jSONArray = response.getList();

            // An empty result on page 1 shows the no-content view. On a later page the method
            // returns quietly, leaving the items already loaded and the load-more state as they
            // were.
            if(jSONArray == null || jSONArray.isEmpty()) {
                if (loadingView != null && pageNo == 1) {
                    loadingView.showNoContentView(true, -1, "课程马上上线~");
                }
                return;
            }
            dismissLoading();

            try {
                // The list is serialized back to JSON and parsed as LinkedList<Course>, which
                // turns the generic parsed elements into typed Course objects.
                Type pt = new TypeToken<LinkedList<Course>>(){}.getType();
                Gson gson = new Gson();
                String rule = gson.toJson(jSONArray);
                LinkedList<Course> courseInfoLst = gson.fromJson(rule, pt);
                if(courseInfoLst != null){
                    bindCourseList(courseInfoLst, response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(ApiResponse.NEED_LOGIN.equals(response.getStatus())){
            // A NEED_LOGIN status opens the login popup, anchored to the list view.
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(recyclerView);
        }else {
            ToastUtil.showLongToast(response.getMessage());
        }

    }

    /**绑定课程列表到页面*/
    public final void bindCourseList(LinkedList<Course> courseInfoLst, ApiResponse response){
        // pos 0 means page 1 (first load or refresh) and replaces the data; any later page is
        // appended.
        int pos = pageNo - 1;
        if(pos == 0){//刷新会走到这里
            // The adapter, layout manager and item decoration are set up only on the first bind,
            // so later refreshes do not stack extra decorations.
            if(adapter == null){
                adapter = new CourseListAdapter(this, courseInfoLst);

                // The header is built only when the response includes a courseId. Every header
                // field falls back to "" when it is missing.
                String courseId = (String) response.get("courseId", "");
                if(!TextUtils.isEmpty(courseId)){
                    String title = (String) response.get("title", "");
                    String subTitle = (String) response.get("subTitle", "");
                    String courseIcon = (String) response.get("courseIcon", "");
                    String courseBackground = (String) response.get("courseBackground", "");

                    headerView = LayoutInflater.from(this).inflate(R.layout.header_course_list, null, false);
                    headerView.setOnClickListener(v -> {
                        openCourseDetail(courseId, title, v);
                    });
                    TextView tvTitle = headerView.findViewById(R.id.tv_title);
                    TextView tvSubTitle = headerView.findViewById(R.id.tv_sub_title);
                    LottieAnimationView lavIcon = headerView.findViewById(R.id.lav_icon);
                    LinearLayout llHeader = headerView.findViewById(R.id.ll_header);

                    // The title may span the screen width minus 106dp, and the header card spans
                    // the screen width minus 28dp.
                    tvTitle.setMaxWidth(ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 106));
                    tvTitle.setText(title);
                    tvSubTitle.setText(subTitle);
                    LayoutUtils.setLayoutWidth(llHeader, ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 28));
                    // courseBackground is a relative path appended to the media host.
                    GlobalUtil.imageLoadWithViewGroup(llHeader, "https://media.courses.example" + courseBackground);

                    adapter.setLottieView(lavIcon);
                    adapter.setHeader(headerView);
                    loadHeaderAnimation(courseIcon, lavIcon);
                }

                recyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new LinearWithHeaderSpacingItemDecoration(DensityUtil.dip2px(this, 7f), true, headerView != null));
                recyclerView.setAdapter(adapter);

            }else {
                // On refresh the list is replaced and an existing header is updated in place. A
                // header is only ever inflated on the first bind, so a refresh can update or
                // remove one but cannot add one.
                adapter.setmData(courseInfoLst);
                String courseId = (String) response.get("courseId", "");
                if(headerView != null && !TextUtils.isEmpty(courseId)){
                    String title = (String) response.get("title", "");
                    String subTitle = (String) response.get("subTitle", "");
                    String courseIcon = (String) response.get("courseIcon", "");
                    String courseBackground = (String) response.get("courseBackground", "");

                    TextView tvTitle = headerView.findViewById(R.id.tv_title);
                    TextView tvSubTitle = headerView.findViewById(R.id.tv_sub_title);
                    LottieAnimationView lavIcon = headerView.findViewById(R.id.lav_icon);
                    LinearLayout llHeader = headerView.findViewById(R.id.ll_header);

                    tvTitle.setText(title);
                    tvSubTitle.setText(subTitle);
                    GlobalUtil.imageLoadWithViewGroup(llHeader, "https://media.courses.example" + courseBackground);
                    loadHeaderAnimation(courseIcon, lavIcon);
                }else {
                    adapter.removeHeader();
                }
            }
        }else {
            if(adapter != null){
                adapter.addAll(courseInfoLst);
            }
        }

        recyclerView.setVisibility(View.VISIBLE);//显示课程列表

        // A full page suggests more may follow. For example, 15 items enable load-more and
        // auto-load, while 9 items turn them off and show the adapter's bottom view. A last page
        // of exactly 15 leaves load-more on; the next request then returns empty and ends at the
        // early return in parseCourseResponse.
        refreshLayout.setEnableLoadmore(courseInfoLst.size() >= 15);
        refreshLayout.setAutoLoadMore(courseInfoLst.size() >= 15);
        if(adapter != null){
            adapter.showBottomView(courseInfoLst.size() < 15);
        }
    }

    /**销毁资源*/
    @Override
    public void onDestroy() {
        // Clears pending messages so a late response cannot update views after the activity is
        // destroyed.
        super.onDestroy();
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        adapter = null;
    }

    /**初始化控件*/
    @Override
    public void initView() {
        //初始化控件
        initLoadingAndRefresh();
    }

    /**初始化加载控件*/
    public final void initLoadingAndRefresh(){
        // The loading view is added in code to fl_loading and removed again by dismissLoading.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout flLoading = findViewById(R.id.fl_loading);
        flLoading.addView(loadingView);

        recyclerView = findViewById(R.id.recycler_view);

        refreshLayout = findViewById(R.id.refreshLayout8);
        refreshLayout.setFloatRefresh(true);
        setRefreshLayout(refreshLayout);
    }

    /**加载课程标题动画*/
    public final void loadHeaderAnimation(String zipUrl, LottieAnimationView icCourse){
        // The animation is cached in the external cache directory under the MD5 of its URL plus
        // ".json". An existing file is loaded directly; otherwise the file is downloaded to that
        // path first.
        if(!TextUtils.isEmpty(zipUrl)){
            File path = getExternalCacheDir();
            String fileName = MD5Util.MD5(zipUrl);
            File targetFile = new File(path, fileName + ".json");
            if(targetFile.exists()){
                loadLocalAnimation(targetFile, icCourse);
            }else{
                downloadAnimation(zipUrl, targetFile.getAbsolutePath(), icCourse);
            }
        }
    }

    /**加载本地的动画文件*/
    public final void loadLocalAnimation(File movieFile, LottieAnimationView icCourse){
        try {
            // Clears animator listeners left on the view from an earlier load. The composition is
            // cached by Lottie under the MD5 of the file's absolute path.
            icCourse.removeAllAnimatorListeners();
            LottieCompositionFactory.fromJsonInputStream(new FileInputStream(movieFile), MD5Util.MD5(movieFile.getAbsolutePath()))
                    .addListener(composition -> applyComposition(icCourse, composition));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**下载动画文件*/
    public final void downloadAnimation(String zipUrl, String zipFilePath,LottieAnimationView icCourse){
        // zipUrl is relative to the media host. On success the saved file is loaded the same way
        // as a cached one; no failure callback is handled here.
        String url = "https://media.courses.example" + zipUrl;
        HttpUtil.downLoadFile(url, zipFilePath, new MyFileCallBack() {
            @Override
            public void onResponse(File response, int id) {
                loadLocalAnimation(response, icCourse);
            }
        }, getRequestTag());
    }

    /**将动画资源应用到界面*/
    public static void applyComposition(LottieAnimationView icCourse, LottieComposition composition) {
        // A null composition is ignored. Otherwise the view is made visible only once a
        // composition exists, and it restarts from progress 0.
        if (composition != null) {
            icCourse.cancelAnimation();
            icCourse.setComposition(composition);
            icCourse.setVisibility(View.VISIBLE);
            icCourse.setProgress(0f);
            icCourse.playAnimation();
        }
    }

    /**关闭loading 图标 动画*/
    public final void dismissLoading(){
        // loadingView is set to null at the end, so later calls do nothing, and the list no longer
        // has a loading view to show errors or a retry button.
        if(loadingView != null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout flLoading = findViewById(R.id.fl_loading);
            flLoading.removeView(loadingView);

            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**设置监听*/
    public final void setListener() {
        // Load-more raises pageNo before requesting, and the handler lowers it again on failure.
        // Refresh resets pageNo to 1 so bindCourseList replaces the data.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                try{
                    pageNo = pageNo + 1;
                    requestCourseList(languageId);
                }catch (Exception e){
                    e.printStackTrace();
                    refreshLayout.onFinishLoadMore();
                }
            }


            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                try{
                    pageNo = 1;
                    requestCourseList(languageId);
                }catch (Exception e){
                    e.printStackTrace();
                    refreshLayout.finishRefreshing();
                }
            }
        });

        // The retry button exists only while the loading view is alive. It restarts from page 1.
        if(loadingView != null){
            loadingView.setOnReLoadClickListener(() -> {
                resetAndLoad();
            });
        }
    }

    /**重置刷新时的变量 重新加载*/
    private void resetAndLoad(){
        pageNo = 1;
        requestCourseList(languageId);
    }

    /**打开课程详情*/
    private void openCourseDetail(String courseId, String title, View view){
        // Opens the detail page using the courseId and title from the header fields of the
        // response.
        CourseVipDetailActivity.start(this, courseId, title);
    }
}
