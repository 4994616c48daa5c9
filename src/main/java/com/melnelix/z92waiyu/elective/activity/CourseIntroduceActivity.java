/*
 * Shows one course's introduction page. It reads a course id from the launching intent and posts a
 * detail request. The reply fills the cover, name, price, lecturer, class hours and action button,
 * then builds three content pages behind a four-tab bar. Replies come back through the shared
 * handler as numbered messages, so each response handler runs on that handler's thread and reads
 * and writes the same activity fields. The fourth tab opens a paged comment dialog instead of a
 * page, and the buy bar and cover lead to login, preview playback, VIP enrolment or payment
 * depending on login, identity and course status.
 */
package com.melnelix.z92waiyu.elective.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidkun.xtablayout.XTabLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.Html5Activity;
import com.melnelix.z92waiyu.base.MediaPlayerActivity;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.elective.adapter.CourseFragmentAdapter;
import com.melnelix.z92waiyu.elective.fragment.CourseDetailFragment;
import com.melnelix.z92waiyu.elective.fragment.SyllabusFragment;
import com.melnelix.z92waiyu.elective.fragment.TeacherIntroductionFragment;
import com.melnelix.z92waiyu.pay.activity.ComparisonActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyCourseActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyCourseDetailActivity;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CustomViewPager;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.CommentDialog;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.wxapi.WXPayEntryActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;

/**课程介绍
 */
@SuppressLint("WrongConstant")
public class CourseIntroduceActivity extends BaseWhiteStatusActivity implements View.OnClickListener{
    /**
     * Set by readIntent from the "courseid" extra. requestCourseDetail does nothing while it is
     * null, and the other requests send it as it stands.
     */
    public String courseId;
    public PageLoadingView loadingView;
    public TextView  titleView;
    public ImageView coverImage;
    public LinearLayout buyLayout;
    public TextView actionButton;
    public TextView lecturerView;
    public TextView classHoursView;
    public TextView priceView;
    public XTabLayout tabLayout;
    public CustomViewPager viewPager;
    public ArrayList<Fragment> fragments;
    public CourseDetailFragment courseDetailFragment;
    public SyllabusFragment syllabusFragment;
    public TeacherIntroductionFragment teacherFragment;
    /**
     * Filled by handleCourseDetail, each defaulting to an empty string when the reply lacks that
     * field; they stay null until a successful detail reply arrives.
     */
    public String videoUrl,courseDetail,lecturer,lecturerDesc,status,price,originalPrice,courseName,syllabus,videoId,courseRecordId;
    /**
     * Start position passed to the player for non-VIP previews, or -1 when the detail reply has no
     * keyFrame.
     */
    public int keyFrame;
    public LinearLayout bottomLayout;
    public boolean isPush;
    public CommentDialog commentDialog;
    public CommentDialog.Builder commentBuilder;
    /**
     * Comment page last confirmed by the server. handleCommentList overwrites it with the reply's
     * pageno, and a refresh or a successful post resets it to 1.
     */
    public int currentPage = 1;
    public int totalPages;
    public int totalComments = 0;
    /**
     * Last content tab shown, used to move the tab bar back after the comment tab opens its
     * dialog; only positions 0 to 2 are stored here.
     */
    public int currentTab = 0;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so HttpUtil
     * callbacks posted here run UI work on that thread. Codes 1, 2, 3 and 5 are the ones each
     * request passes to HttpUtil; code 4 only ends a comment refresh.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0://结束刷新并提示网络错误
                    if (commentBuilder != null) {
                        commentBuilder.refreshComplete();
                    }
                    ToastUtil.show(CourseIntroduceActivity.this,R.string.neterror);
                    break;
                case 1://获得数据并展示出来
                    handleCourseDetail(msg.obj.toString());
                    break;
                case 2://VIP添加课程结果
                    handleVipAddResult(msg.obj.toString());
                    break;
                case 3://获取评论完成
                    if (commentBuilder != null) {
                        commentBuilder.refreshComplete();
                    }
                    handleCommentList(msg.obj.toString());
                    break;
                case 4://结束刷新
                    if (commentBuilder != null) {
                        commentBuilder.refreshComplete();
                    }
                    break;
                case 5://评论提交结果
                    handleCommentPosted(msg.obj.toString());
                    break;
                // Hands the loading view and the failure detail in arg1 to NetRequestFailManager;
                // after hideLoading has run, the view passed is null.
                case -1:
                    NetRequestFailManager manager = new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                default:break;
            }
        }
    };

    /**
     * 进入课程介绍页面
     * @param courseId 课程id
     * @param isPush 是否是推送
     */
    public static Intent createIntent(Context context, String courseId, boolean isPush) {
        // These extra keys must match the ones readIntent reads back.
        Intent intent = new Intent(context,CourseIntroduceActivity.class);
        intent.putExtra("courseid",courseId);
        intent.putExtra("isPush",isPush);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_introduce;
    }

    @Override
    public void loadData() {
        requestCourseDetail();
    }

    /**
     * requestCourseDetail depends on the courseId read here and returns early without it.
     */
    @Override
    public void initData() {
        readIntent();
    }

    @Override
    public void initView() {
        initViews();
    }

    /**
     * setListeners uses buyLayout, actionButton and loadingView, so initViews must already have
     * found them.
     */
    @Override
    public void initEvents() {
        super.initEvents();
        setListeners();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            // The action button shares startLearning with VIP taps on the buy bar.
            case R.id.tv_course_introduce_action:
                //进入学习
                startLearning();
                break;
            // Tapping the cover never plays directly; it opens a two-button dialog whose wording
            // depends on whether the stored identity is "vip".
            case R.id.iv_course_introduce_cover:
                //试听提示
                String identity = SettingUtil.getUserInfo(getApplicationContext()).getIdentity();
                if("vip".equals(identity)){
                    showChoiceDialog("","此视频为本课程第1讲，仅供试听，完整学习请点击下方参加课程按钮","我先试听","参加课程！");
                }else{
                    showChoiceDialog("","此视频为本课程的第1集，购买后您才能学习完整课程！","我先试听","查看详情！");
                }
                break;
            case R.id.ll_course_introduce_buy:
                //购买功能
                UserInfo userInfo = SettingUtil.getUserInfo(getApplicationContext());

                String token = userInfo.getUserid();
                String identity1 = userInfo.getIdentity();
                // Login is judged here by the stored user id: empty shows a login popup anchored
                // to the tapped view.
                if (token == null || "".equals(token)) {
                    LoginPopupWindow etPop = new LoginPopupWindow(this);
                    etPop.show(v);
                } else {
                    if("vip".equals(identity1)){
                        //进去直接学习
                        startLearning();
                    }else{
                        // Name and prices come from the detail reply and are null if it has not
                        // yet arrived.
                        Intent bugIntent = WXPayEntryActivity.createCourseIntent(this,courseId,courseName,price,originalPrice);
                        startActivity(bugIntent);
                    }
                }
                break;
            case R.id.nav_back:
                //返回
                exitPage();
                break;
        }
    }

    /**
     * 显示提示框
     */
    public final void showChoiceDialog(String title,String contentS,String leftS,String rightS) {
        // The left button previews the video and the right one leads to joining or buying; both
        // handlers read the stored identity at click time, not when the dialog is built.
        final DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(CourseIntroduceActivity.this);
        builder.setTitle(title);
        builder.setMessage(contentS);
        builder.setLeftOk(true);
        builder.setPositiveButton(leftS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //播放视频
                if (videoUrl == null || "".equals(videoUrl)) {
                    ToastUtil.show(CourseIntroduceActivity.this,R.string.neterror);
                    return;
                }
                String identity = SettingUtil.getUserInfo(CourseIntroduceActivity.this).getIdentity();
                // VIP users start playback with -1, others with the keyFrame from the detail
                // reply.
                if("vip".equals(identity)){
                    //vip直接播放
                    Intent mediaPlayer = MediaPlayerActivity.newIntentWithName(CourseIntroduceActivity.this, videoUrl, "NETWORK_VIDEO", courseName,-1);
                    startActivity(mediaPlayer);
                }else{
                    Intent mediaPlayer = MediaPlayerActivity.newIntentWithName(CourseIntroduceActivity.this, videoUrl, "NETWORK_VIDEO", courseName,keyFrame);
                    startActivity(mediaPlayer);
                }
                // The play log is posted without waiting for a reply; a failure to build or send
                // it is only printed, and the dialog still closes.
                try{
                    ApiResponse response = new ApiResponse();
                    response.put("courseId", courseId);
                    String json = response.toJson();
                    HttpUtil.sendPostNotResponse(json, "https://api.course-app.example/api/app/course/updateCoursePlayLog", getHandler());//记录播放
                }catch(Exception e){
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(rightS,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //去购买
                    String identity = SettingUtil.getUserInfo(getApplicationContext()).getIdentity();
                    // VIP users enrol directly; others open the comparison screen with the literal
                    // "vip" as the courseId extra, not this course's id.
                    if("vip".equals(identity)){
                        addVipCourse();
                    }else{
                        Intent intent = new Intent(CourseIntroduceActivity.this, ComparisonActivity.class);
                        intent.putExtra("courseId","vip");
                        startActivity(intent);
                    }
                }
            });
        builder.create().show();
    }

    @Override
    public void onResume() {
        // Rebuilds the action label on every return to the page, with the same rules as
        // handleCourseDetail, so a changed stored identity shows without reloading. Before the
        // detail arrives status is null and falls to the identity labels.
        super.onResume();
        //更新按钮状态
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        if("0".equals(status)){
            actionButton.setText("进入学习");
        }else{
            if("vip".equals(userInfo.getIdentity())){
                actionButton.setText("VIP参加课程");
            }else{
                actionButton.setText("限时特大优惠！");
            }
        }
    }

    /**
     * 初始化界面
     */
    public final void initViews() {
        // The loading view covers the page from the start and stays until the first detail reply
        // reaches hideLoading.
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        ((FrameLayout)findViewById(R.id.loading_course_introduce)).addView(loadingView);
        titleView = (TextView) findViewById(R.id.nav_title);
        titleView.setText("课程介绍");
        coverImage = (ImageView) findViewById(R.id.iv_course_introduce_cover);
        coverImage.setOnClickListener(this);
        viewPager = (CustomViewPager) findViewById(R.id.vp_course_introduce);
        buyLayout = (LinearLayout) findViewById(R.id.ll_course_introduce_buy);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_course_introduce_bottom);
        actionButton = (TextView) findViewById(R.id.tv_course_introduce_action);
        tabLayout = (XTabLayout) findViewById(R.id.tl_course_introduce);
        // titleView is assigned a second time, so from here on it refers to the course name text
        // and handleCourseDetail writes the name into it; the navigation bar keeps its fixed
        // title.
        titleView = (TextView) findViewById(R.id.tv_course_introduce_name);
        lecturerView = (TextView) findViewById(R.id.tv_course_introduce_lecturer);
        classHoursView = (TextView) findViewById(R.id.tv_course_introduce_classHours);
        priceView = (TextView) findViewById(R.id.tv_course_introduce_price);
        // Four tabs but three pages: positions 0 to 2 match the pages from setupFragments, and
        // position 3 is handled by the tab listener as the comment dialog.
        tabLayout.addTab(tabLayout.newTab().setText("课程详情"),true);
        tabLayout.addTab(tabLayout.newTab().setText("课程大纲"));
        tabLayout.addTab(tabLayout.newTab().setText("教师介绍"));
        tabLayout.addTab(tabLayout.newTab().setText("评论"));
    }

    /**请求课程详情
     *
     */
    public final void requestCourseDetail(){
        // Null only when the intent had no "courseid" extra; the page then keeps showing its
        // loading view.
        if (courseId == null) {
            return;
        }
        ApiResponse apiResponse ;
        try {
            apiResponse = new ApiResponse();

            String token = SettingUtil.getUserToken();

            // The token is added only when present, so logged-out users still receive the course
            // detail.
            if (!TextUtils.isEmpty(token)) {
                apiResponse.put("token",token);
            }
            apiResponse.put("courseId",courseId);
            apiResponse.put("terminal","0");
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());

            // The reply arrives as message 1.
            HttpUtil.sendPostEncode(apiResponse.toJson(), "https://api.course-app.example/api/app/course/selectCourseById",handler,1,true,getHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置监听事件
     */
    public final void setListeners() {
        findViewById(R.id.nav_back).setOnClickListener(this);
        buyLayout.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // Retry repeats the detail request; the listener exists only as long as the loading view,
        // which hideLoading discards.
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                requestCourseDetail();
            }
        });
        tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                if (tab == null) {
                    return;
                }
                //记录位置
                int tabPosition = tab.getPosition();
                // The comment tab has no page. The first tap fetches page 1, and the dialog is
                // created when that reply arrives; later taps reshow the same dialog.
                if (tabPosition == 3) {
                    if (viewPager.getChildCount() == 0) {
                        return;
                    }
                    if (commentDialog == null) {
                        requestCommentList();
                    } else {
                        commentDialog.show();
                    }
                    // After 800 ms the last content tab is selected again, so the bar never stays
                    // on the comment tab and the pager never gets index 3. For example, from the
                    // syllabus tab currentTab is 1, so tapping Comments opens the dialog and then
                    // reselects tab 1.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout.getTabAt(currentTab).select();
                        }
                    },800);

                } else {
                    // Until setupFragments has installed the adapter and the pager holds child
                    // views, tab taps do nothing.
                    if (viewPager.getChildCount() == 0) {
                        return;
                    }
                    currentTab = tabPosition;
                    //展示
                    viewPager.setCurrentItem(tabPosition);
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
                // Tapping the already selected tab opens its HTML content full screen; the comment
                // tab has no case here.
                int currentNum = tab.getPosition();
                switch (currentNum){
                    case 0:
                        Html5Activity.startWithContent(CourseIntroduceActivity.this,"",courseDetail,"课程详情");
                        break;
                    case 1:
                        Html5Activity.startWithContent(CourseIntroduceActivity.this,"",syllabus,"课程大纲");
                        break;
                    case 2:
                        Html5Activity.startWithContent(CourseIntroduceActivity.this,"",lecturerDesc,"教师介绍");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 设置viewpager的adapter
     */
    public final void setupFragments() {
        // Page order must match tab positions 0 to 2, because onTabSelected passes the position
        // straight to setCurrentItem. Contents come from the fields, so this runs only after
        // handleCourseDetail has set them.
        fragments = new ArrayList<>();
        courseDetailFragment = new CourseDetailFragment();
        courseDetailFragment.setContent(courseDetail);
        syllabusFragment = new SyllabusFragment();
        syllabusFragment.setContent(syllabus);
        teacherFragment = new TeacherIntroductionFragment();
        teacherFragment.setContent(lecturerDesc);
        fragments.add(courseDetailFragment);
        fragments.add(syllabusFragment);
        fragments.add(teacherFragment);
        // Each successful detail reply builds a new adapter and a new set of fragments.
        CourseFragmentAdapter adapter = new CourseFragmentAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }


    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * 退出页面
     */
    public final void exitPage() {
        // With isPush true the index screen is started and this page finishes, instead of
        // returning to whatever lies beneath.
        if(isPush){
            Intent intent = new Intent(this,IndexActivity.class);
            startActivity(intent);
            finish();
        }else{
            // Calls the superclass's back handling directly, bypassing this class's onBackPressed
            // override, so the two methods don't call each other in a loop.
            super.onBackPressed();
        }
    }

    /**
     * 读取页面传值
     */
    public final void readIntent() {
        Intent intent = getIntent();
        // isPush is false when the extra is absent.
        courseId = intent.getStringExtra("courseid");
        isPush = intent.getBooleanExtra("isPush", false);
    }

    /**
     * 获取课程详情之后处理
     */
    public final void handleCourseDetail(String message){
        // The loading view is removed before the code is checked, for failed replies as well.
        hideLoading();
        ApiResponse response = new ApiResponse(message);
        // "0000" marks success, the same literal the comment handlers test.
        if ("0000".equals(response.getCode())) {
            UserInfo userInfo = SettingUtil.getUserInfo(CourseIntroduceActivity.this);
            Object pictureO = response.getField("picture");
            String picture = pictureO == null?"":response.getField("picture").toString();
            Object videourlO = response.getField("videourl");
            videoUrl = videourlO == null?"":response.getField("videourl").toString();
            Object courseRecordIdO = response.getField("id");
            courseRecordId = courseRecordIdO == null?"":response.getField("id").toString();
            Object keyFrameO = response.getField("keyFrame");
            // The cast unboxes the field, so it must arrive as an Integer; an absent keyFrame
            // becomes -1.
            keyFrame = keyFrameO == null?-1:(int) response.getField("keyFrame");
            Object courseNameO = response.getField("courseName");
            courseName = courseNameO == null?"":response.getField("courseName").toString();
            Object videoIdO = response.getField("videoid");
            videoId = videoIdO == null?"":response.getField("videoid").toString();
            Object priceO = response.getField("price");
            price = priceO == null?"":response.getField("price").toString();
            Object originalPriceO = response.getField("originalPrice");
            originalPrice = originalPriceO == null?"":response.getField("originalPrice").toString();
            String classHours = "";
            Object classHoursO = response.getField("classHours");
            if(classHoursO!=null){
                classHours = response.getField("classHours").toString();
            }
            Object lecturerO = response.getField("lecturer");
            lecturer = lecturerO == null?"":response.getField("lecturer").toString();
            Object lecturerDescO = response.getField("lecturerDesc");
            lecturerDesc = lecturerDescO == null?"":response.getField("lecturerDesc").toString();
            Object syllabusO = response.getField("syllabus");
            syllabus = syllabusO == null?"":response.getField("syllabus").toString();
            Object courseDetailO = response.getField("courseDetail");
            courseDetail = courseDetailO == null?"":response.getField("courseDetail").toString();
            Object statusO = response.getField("status");
            status = statusO == null?"":response.getField("status").toString();
            // The bottom bar is made visible here, on a successful reply.
            bottomLayout.setVisibility(View.VISIBLE);
            // The cover path is the picture name appended to a fixed image base; an absent picture
            // leaves just the base.
            GlobalUtil.imageLoad(coverImage,"https://media.course-app.example/Image/course/middle/"+ picture);
            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            titleView.setText(courseName);
            priceView.setText("¥ " + price);
            lecturerView.setText("主讲:" + lecturer);
            classHoursView.setText("课时:"+classHours);
            if("0".equals(status)){
                actionButton.setText("进入学习");
            }else{
                if("vip".equals(userInfo.getIdentity())){
                    actionButton.setText("VIP参加课程");
                }else{
                    actionButton.setText("限时特大优惠！");
                }
            }
            //初始化课程详情、课程大纲和教师介绍页

            setupFragments();
        } else {
            // A failed reply shows a fixed string resource and leaves the fields and pages unset.
            ToastUtil.showToast(2131755510);
        }
    }

    /**
     * 隐藏加载框
     */
    public final void hideLoading(){
        // Setting loadingView to null at the end means a second detail reply skips this block.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout)findViewById(R.id.loading_course_introduce)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * vip课程添加
     */
    public final void addVipCourse(){
        try{
            ApiResponse apiResponse = new ApiResponse();
            String token = SettingUtil.getUserToken();
            // The token is sent even when empty; when the server answers with the login code,
            // handleVipAddResult shows the login popup.
            apiResponse.put("token",token);
            apiResponse.put("currentTime",GlobalUtil.getCurrentTime());
            // Sends the record id from the reply's "id" field, not the courseId the page opened
            // with.
            apiResponse.put("courseId",courseRecordId);
            // The reply arrives as message 2.
            HttpUtil.sendPostEncode(apiResponse.toJson(), "https://api.course-app.example/api/app/course/vipAddCourse",handler,2,getHandler());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 处理vip添加课程结果
     */
    public final void handleVipAddResult(String message){
        ApiResponse response = new ApiResponse(message);
        // Every reply's message is shown once here first, so for other codes it appears twice,
        // short and then long.
        ToastUtil.show(CourseIntroduceActivity.this,response.getMessage());
        // Success goes to the user's course list and a login code asks for login. Any other code shows
        // the message as a long toast.
        if(ApiResponse.SUCCESS.equals(response.getCode())){
            // The course list opens on top of this page, which stays in place.
            Intent intent=new Intent(CourseIntroduceActivity.this, MyCourseActivity.class);
            startActivity(intent);//直接跳到自己的课程
        }else if(ApiResponse.NEED_LOGIN.equals(response.getCode())){
            //跳转登录
            LoginPopupWindow pop = new LoginPopupWindow(CourseIntroduceActivity.this);
            pop.show(buyLayout);
        }else{
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * 进入学习
     */
    public final void startLearning(){
        //获取用户身份
        UserInfo user = SettingUtil.getUserInfo(CourseIntroduceActivity.this);
        String token = user.getUserid();
        // Status "0" opens the study screen with the stored user id. Any other status, including
        // empty or not yet loaded, leads to VIP enrolment or the comparison screen.
        if ("0".equals(status)) {
            //直接去学习
            Intent intent = MyCourseDetailActivity.newIntent(CourseIntroduceActivity.this, token, courseId);
            startActivity(intent);
        } else {
            //判断身份
            String identity = user.getIdentity();
            if("vip".equals(identity)){
                addVipCourse();
            }else{
                Intent intent = ComparisonActivity.newIntent(this);
                startActivity(intent);
            }
        }
    }

    /**
     * 请求评论列表
     */
   public final void requestCommentList(){
       try {
           ApiResponse apiResponse = new ApiResponse();
           // Pages hold ten rows; handleCommentList relies on that size when deciding whether to
           // keep auto-loading.
           apiResponse.putInt("pageno", currentPage);
           apiResponse.putInt("pagerows", 10);
           apiResponse.put("courseId", courseId);
           // The request JSON is URL-encoded as UTF-8 into a single json query parameter; the
           // reply arrives as message 3.
           HttpUtil.sendGetNotCache("https://api.course-app.example/api/app/course/queryCourseVideoCommentList" + "?json=" + URLEncoder.encode(apiResponse.toJson(), "utf-8"), handler, 3, getHandler());
       } catch (Exception e) {
           e.printStackTrace();
       }
   }

    /**
     * 显示评论
     */
   public final void showCommentDialog(List data){
       // A comment reply can arrive after the page has begun finishing, and then no dialog is
       // built.
       if (isFinishing()) {
           return;
       }
       // A builder is made only here, when a page-1 reply finds none; later page-1 replies reuse
       // it through changeDate.
       commentBuilder = new CommentDialog.Builder(CourseIntroduceActivity.this);
       commentBuilder.setPushListener(new RefreshListenerAdapter(){
           @Override
           public void onRefresh(TwinklingRefreshLayout refreshLayout) {
               super.onRefresh(refreshLayout);
               // Pull-to-refresh restarts at page 1, so handleCommentList replaces the list rather
               // than appending.
               currentPage = 1;
               requestCommentList();
           }

           @Override
           public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
               super.onLoadMore(refreshLayout);
               // currentPage is raised only for the request and restored at once; it advances when
               // handleCommentList stores the reply's pageno. With totalPages 3 and currentPage 1,
               // load-more asks for page 2, drops back to 1, and becomes 2 when that reply lands.
               // At currentPage 3 the next load-more shows the all-loaded toast and ends the
               // refresh.
               if (totalPages > currentPage) {
                   currentPage++;
                   requestCommentList();
                   currentPage--;
               } else {
                   ToastUtil.show(CourseIntroduceActivity.this,R.string.data_all);
                   handler.sendEmptyMessage(4);
               }
           }
       });
       commentBuilder.setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View v) {
               // Blank or whitespace-only text is rejected before the login check.
               String content = commentBuilder.getText().trim();
               if (TextUtils.isEmpty(content)) {
                   ToastUtil.show(CourseIntroduceActivity.this,"请输入评论内容");
                   return;
               }
               UserInfo userInfo = SettingUtil.getUserInfo(CourseIntroduceActivity.this);
               // Login is judged here by the stored username, unlike the buy bar, which checks the
               // user id.
               if (userInfo.getUsername() == null || "".equals(userInfo.getUsername())) {
                   LoginPopupWindow etPop = new LoginPopupWindow(CourseIntroduceActivity.this);
                   etPop.show(v);
               }else{
                   submitComment();
               }
           }
       });
       // Count and first page are set before Create, so the dialog opens already filled.
       commentBuilder.setCommentCount(totalComments);
       commentBuilder.setData(data);
       commentDialog = commentBuilder.Create();
       // show throws BadTokenException when the activity window is gone; catching it keeps a late
       // reply from crashing the page.
       try{
           commentDialog.show();
       }catch (WindowManager.BadTokenException e) {
           e.printStackTrace();
       }
   }

    /**
     * 处理评论列表的返回
     */
    public final void handleCommentList(String message){
        ApiResponse response = new ApiResponse(message);
        if ("0000".equals(response.getCode())) {
            // The casts unbox, so pagenoall, rowsall and pageno must arrive as Integer values.
            totalPages = (int) response.get("pagenoall");
            totalComments = (int) response.get("rowsall");
            currentPage = (int) response.get("pageno");
            List mapList = response.getList();
            // Page 1 replaces the list or creates the dialog the first time; later pages append,
            // and only when a dialog already exists.
            if (currentPage == 1) {
                if (commentBuilder == null) {
                    showCommentDialog(mapList);
                } else {
                    commentBuilder.changeDate(mapList);
                    commentBuilder.setCommentCount(totalComments);
                }
            } else {
                if (commentBuilder != null) {
                    commentBuilder.addAllData(mapList);
                    commentBuilder.setCommentCount(totalComments);
                }
            }
            if (commentBuilder != null) {
                // Auto load-more stays on while a page comes back full, 10 or more rows, matching
                // the pagerows sent; a page of 7 rows turns it off.
                commentBuilder.autoLoadMore(mapList.size() >= 10 ? true : false);
            }
        }
        // The refresh indicator is ended for every reply, successful or not; message 3 has already
        // ended it once before this method runs.
        handler.sendEmptyMessage(4);
    }

    /**
     * 发表评论
     */
    public final void submitComment(){
        try {
            ApiResponse apiResponse = new ApiResponse();
            // This token comes from the stored user info, while the other requests use
            // SettingUtil.getUserToken.
            apiResponse.put("token", SettingUtil.getUserInfo(CourseIntroduceActivity.this).getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("videoId", videoId);
            apiResponse.put("content", commentBuilder.getText().trim());
            // The reply arrives as message 5.
            HttpUtil.sendPostEncode(apiResponse.toJson(), "https://api.course-app.example/api/app/course/addVideoComment", handler, 5, getHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理评论提交完成之后的信息
     */
    public final void handleCommentPosted(String message){
        ApiResponse response = new ApiResponse(message);
        // After a successful post the list reloads from page 1 and the input is cleared; on
        // failure the text stays and the server's message is shown.
        if ("0000".equals(response.getCode())) {
            currentPage = 1;
            requestCommentList();
            ToastUtil.show(CourseIntroduceActivity.this,"评论发送成功");
            commentBuilder.clearText();
        } else {
            ToastUtil.showToast(response.getMessage());
        }
    }

}
