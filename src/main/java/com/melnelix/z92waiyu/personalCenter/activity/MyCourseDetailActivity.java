/*
 * Shows one purchased course: it loads the course detail from the server, fills the header with
 * the cover, name, lecturer, hours and counts, and lists the course's videos with their download
 * state merged from the local database and the download folder. Every network call posts its reply
 * to messageHandler, and the message code chooses the branch that handles it. loadData starts the
 * detail request; a successful reply builds the adapter and registers for download events, which
 * then rewrite list rows. Comments are fetched ten rows per page into a dialog that is built from
 * the first page and reused afterwards. The fields currentPage, totalPages and totalRows are
 * shared by the paging listeners and the handler.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.CourseDownLoadEvent;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.personalCenter.model.CourseDetail;
import com.melnelix.z92waiyu.personalCenter.model.DirInfo;
import com.melnelix.z92waiyu.personalCenter.model.MyCourseInfo;
import com.melnelix.z92waiyu.personalCenter.model.Video;
import com.melnelix.z92waiyu.utils.BitmapUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ThreadManager;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.CommentDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import dao.DownloadDao;

import track.DubPageTrack;

import app.download.ui.DownloadListAdapter;

@DubPageTrack
public class MyCourseDetailActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private PageLoadingView loadingView;

    private TextView titleView;

    private ImageView coverImage;
    private TextView courseNameView;
    private TextView classHoursView;
    private TextView lecturerView;

    private LinearLayout commentLayout;
    private LinearLayout favourLayout;
    private TextView favourCountView;
    private TextView commentCountView;
    /**
     * Copied from the server's favour count, then incremented locally after each successful favour
     * reply instead of being fetched again.
     */
    private int favourCount;

    private ListView listView;

    private RelativeLayout downloadListLayout;

    /**
     * Stays null until a course detail reply is parsed; download events replace its elements in
     * place.
     */
    private ArrayList<Video> videoList;
    private DownloadListAdapter videoAdapter;

    private CommentDialog commentDialog;
    private CommentDialog.Builder commentBuilder;

    private UserInfo userInfo;
    private String userToken;

    private String courseId;
    private String courseName;

    /**
     * Set to the id of the first video in the list; comments are sent with this video id but
     * listed by courseId.
     */
    private String currentVideoId;

    DownloadDao downloadDao;

    /**
     * Total comment count from the last comment page reply; it seeds and updates the dialog's
     * count label.
     */
    private int totalRows;

    // what: 1 course detail, 2 comment list, 3 stop refreshing, 4 comment sent, 5 favour added
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code -1 passes the loading view and arg1 to the failure manager; code 0 logs the
            // reply and shows a generic error toast.
            switch (msg.what) {
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 0:
                    LogUtil.i("failure=" + msg.obj.toString());
                    ToastUtil.show(MyCourseDetailActivity.this, R.string.handle_exception);
                    break;
                case 1:
                    // The loading overlay is removed before the status is checked, so it also goes
                    // away when the server returns an error.
                    hideLoading();
                    handleCourseDetail(msg.obj.toString());
                    break;
                case 2:
                    // Stops the dialog's refresh or load-more spinner before the reply is parsed.
                    if (null != commentBuilder)
                        commentBuilder.refreshComplete();
                    ApiResponse commonView = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(commonView.getStatus())) {
                        // The server's paging values overwrite the local ones, so onLoadMore
                        // compares against fresh totals.
                        totalPages = (int) commonView.get("pagenoall");
                        totalRows = (int) commonView.get("rowsall");
                        currentPage = (int) commonView.get("pageno");

                        List videoCommentList = commonView.getList();
                        // Page 1 either creates the dialog (first open) or replaces its data (pull
                        // to refresh or after sending a comment); later pages are appended. A
                        // later page that arrives before any dialog exists is ignored.
                        if (currentPage == 1) {
                            if (commentBuilder == null)
                                showCommentDialog(videoCommentList);
                            else {
                                commentBuilder.changeDate(videoCommentList);
                                commentBuilder.setCommentCount(totalRows);
                            }
                        } else if (commentBuilder != null) {
                            commentBuilder.addAllData(videoCommentList);
                            commentBuilder.setCommentCount(totalRows);
                        }
                        // Pages hold 10 rows, so a short page means it is the last one; for
                        // example, 7 rows gives autoLoadMore(false).
                        if (commentBuilder != null)
                            commentBuilder.autoLoadMore(!(videoCommentList.size() < 10));
                    }
                    // Code 3 is posted whatever the status, so the spinner is stopped even after a
                    // failed page.
                    messageHandler.sendEmptyMessage(3);
                    break;
                case 3:
                    if (null != commentBuilder)
                        commentBuilder.refreshComplete();
                    break;
                case 4:
                    ApiResponse commentSuccessView = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(commentSuccessView.getStatus())) {
                        // After a successful send, page 1 is reloaded so the new comment and the
                        // updated count appear, and the input is cleared.
                        currentPage = 1;
                        requestCommentList();
                        ToastUtil.show(MyCourseDetailActivity.this, "评论发送成功");
                        commentBuilder.clearText();
                    } else {
                        ToastUtil.showToast(commentSuccessView.getMessage());
                    }
                    break;
                case 5:
                    ApiResponse contentView = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(contentView.getStatus())) {
                        // The count grows by one only on a 0000 status; other statuses leave the
                        // label unchanged.
                        favourCount++;
                        favourCountView.setText(String.valueOf(favourCount));
                    }
                    break;
            }
        }
    };
    /**
     * Stays 0 until the first comment page arrives; load-more advances only while totalPages >
     * currentPage.
     */
    private int totalPages = 0;

    /**
     * Builds the launch intent; only the "courseid" extra is read in this class.
     */
    public static Intent newIntent(Context context, String userId, String courseId) {
        Intent i = new Intent(context, MyCourseDetailActivity.class);
        i.putExtra("userid", userId);
        i.putExtra("courseid", courseId);
        return i;
    }

    /**
     * Reads the token from the stored user info on every call, including calls from the reload
     * button. The request is sent only when both the token and courseId are non-null, and its
     * reply comes back as message 1.
     */
    private void loadCourseDetail() {
        userInfo = SettingUtil.getUserInfo(MyCourseDetailActivity.this);
        userToken = userInfo.getUserToken();
        Intent intent = getIntent();
        if (intent != null) {
            courseId = intent.getStringExtra("courseid");
        } else {
            ToastUtil.show(MyCourseDetailActivity.this,R.string.data_error);
            finish();
        }
        if (userToken != null && courseId != null) {
            try {
                ApiResponse courseDetailView = new ApiResponse();
                courseDetailView.put("token", userToken);
                courseDetailView.put("courseId", courseId);
                courseDetailView.put("currentTime", GlobalUtil.getCurrentTime());
                HttpUtil.sendPostEncodeAndResultDecode(courseDetailView.toJsonString(),
                        "https://api.language-app.example/api/app/course/selectMyCourseById", messageHandler, 1, true, getRequestTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_course_detail;
    }

    /**
     * The DAO has to exist before the detail reply arrives, because mergeDownloadState queries it.
     */
    @Override
    public void initData() {
        downloadDao = DownloadDao.getInstance(getApplicationContext());
    }

    @Override
    public void initView() {
        // Views are bound before listeners are set, because setListener uses the fields that
        // bindViews fills, including loadingView.
        bindViews();
        setListener();
    }

    @Override
    public void loadData() {
        loadCourseDetail();
    }

    /**
     * Puts the loading view over the page's frame and adds the course header to the list before
     * any adapter is set. The header holds the cover, the texts and the comment and favour
     * controls.
     */
    private void bindViews() {
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout view = findViewById(R.id.layout_my_course_detail);
        view.addView(loadingView);

        listView = findViewById(R.id.layout_my_course_detail_list);

        View v = getLayoutInflater().inflate(R.layout.listview_my_course_detail_header, null);
        listView.addHeaderView(v);

        coverImage = findViewById(R.id.layout_my_course_detail_cover);

        courseNameView = findViewById(R.id.layout_my_course_detail_name);
        lecturerView = findViewById(R.id.layout_my_course_detail_lecturer);
        classHoursView = findViewById(R.id.layout_my_course_detail_class_hours);

        commentLayout = findViewById(R.id.layout_my_course_detail_comment_layout);
        favourLayout = findViewById(R.id.layout_my_course_detail_favour_layout);
        commentCountView = findViewById(R.id.layout_my_course_detail_comment_num);
        favourCountView = findViewById(R.id.layout_my_course_detail_favour_num);

        titleView = findViewById(R.id.activity_common_title);
        titleView.setText("课程详情");

        downloadListLayout = findViewById(R.id.layout_my_course_detail_download_list_layout);
        // The "download list" label is added in code as a white TextView inside the clickable
        // layout.
        TextView tv = new TextView(this);
        tv.setText("下载列表");
        tv.setTextColor(getResources().getColor(R.color.white));
        downloadListLayout.addView(tv);
    }

    @SuppressLint("WrongConstant")
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout view = findViewById(R.id.layout_my_course_detail);
            view.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    /**
     * Has to run while loadingView is still non-null, that is, before the first detail reply hides
     * it; the reload button asks for the detail again.
     */
    private void setListener() {
        favourLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        downloadListLayout.setOnClickListener(this);
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                loadCourseDetail();
            }
        });
    }

    /**
     * Runs on the main thread and only after handleCourseDetail registered this activity. Rows are
     * matched by video name, not id, and each match is replaced by the event's Video object. For
     * example, a DOWNLOADING event for a video named "Lesson1" puts that event's object, with its
     * current progress, into the list. FINISH and INIT also force the state on the object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseDownLoadEvent(CourseDownLoadEvent event) {
        String action = event.getAction();
        Video video = event.getVideo();
        if (videoList != null) {
            if ("DOWNLOADING".equals(action)) {//下载中
                for (int i = 0; i < videoList.size(); i++) {
                    if (video.getVideoName().equals(videoList.get(i).getVideoName())) {
                        videoList.set(i, video);
                    }
                }
                videoAdapter.notifyDataSetChanged();
            } else if ("FINISH".equals(action)) {// 下载完成
                for (int i = 0; i < videoList.size(); i++) {
                    if (video.getVideoName().equals(videoList.get(i).getVideoName())) {
                        video.setState("FINISH");
                        videoList.set(i, video);
                    }
                }
                videoAdapter.notifyDataSetChanged();
            } else if ("INIT".equals(action)) {// 未开始下载
                for (int i = 0; i < videoList.size(); i++) {
                    if (video.getVideoName().equals(videoList.get(i).getVideoName())) {
                        video.setState("INIT");
                        videoList.set(i, video);
                    }
                }
                videoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends event delivery so that download events stop reaching rows of a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles three outcomes: on success it fills the header and list, on NEED_LOGIN it shows the
     * login popup, and otherwise it shows the server message. The data is turned back into JSON
     * and parsed again by Gson to get a typed CourseDetail.
     */
    private void handleCourseDetail(String jsonString) {
        final ApiResponse courseDetailView = new ApiResponse(jsonString);
        if (ApiResponse.SUCCESS.equals(courseDetailView.getStatus())) {
            Gson gson = new Gson();
            try {
                String json = gson.toJson((Object) courseDetailView.getData());
                CourseDetail course = gson.fromJson(json, CourseDetail.class);
                videoList = course.getVideoList();

                final MyCourseInfo courseInfo = course.getMyCourseInfo();
                courseName = courseInfo.getCourseName();
                GlobalUtil.imageLoad(coverImage, "https://media.language-app.example/Image/course/middle/" + courseInfo.getPicture());
                courseNameView.setText(courseInfo.getCourseName());
                lecturerView.setText("主讲: " + courseInfo.getLecturer());
                classHoursView.setText("课时: " + courseInfo.getClassHours());
                commentCountView.setText(courseInfo.getCommentCount());
                favourCount = courseInfo.getFavour();
                favourCountView.setText(String.valueOf(favourCount));

                // Saves the cover on the download pool, named after the course;
                // openFinishDownloadPage reads the picture from that same path.
                ThreadManager.downloadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        downloadPicture("https://media.language-app.example/Image/course/middle/" + courseInfo.getPicture(),
                                GlobalUtil.MY_PICTURE_PATH + courseInfo.getCourseName() + ".jpg");
                    }
                });
            } catch (Exception e) {
                // If parsing fails, videoList may stay null and the check below then skips
                // building the list.
                e.printStackTrace();
            }

            // The adapter and the event subscription are set up only when there are videos. The
            // isRegistered check stops a reload from registering twice, which EventBus rejects
            // with an exception.
            if (videoList != null && videoList.size() != 0) {
                mergeDownloadState();
                currentVideoId = videoList.get(0).getId();
                videoAdapter = new DownloadListAdapter(this, videoList, courseName);
                listView.setAdapter(videoAdapter);
                if(!EventBus.getDefault().isRegistered(this)){
                    EventBus.getDefault().register(this);
                }
            }
        } else if (ApiResponse.NEED_LOGIN.equals(courseDetailView.getStatus())) {
            LoginPopupWindow pop = new LoginPopupWindow(this);
            pop.show(favourLayout);
        } else {
            ToastUtil.showLongToast(courseDetailView.getMessage());
        }
    }

    /**
     * Works in two passes. The first copies state, progress and total from database rows with the
     * same id. The second marks a video FINISH when the course folder contains a file named after
     * it with ".mp4"; for example, Grammar/Lesson1.mp4 finishes the video named Lesson1 whatever
     * the database says. A SQLiteException returns early and skips both passes.
     */
    private void mergeDownloadState() {
        ArrayList<Video> cList = null;
        try {
            cList = downloadDao.getVideosByCourse(courseName);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }
        if (cList != null) {
            for (int j = 0; j < videoList.size(); j++) {
                for (int i = 0; i < cList.size(); i++) {
                    if (videoList.get(j).getId().equals(cList.get(i).getId())) {
                        videoList.get(j).setState(cList.get(i).getState());
                        videoList.get(j).setProgress(cList.get(i).getProgress());
                        videoList.get(j).setTotal(cList.get(i).getTotal());
                        videoList.get(j).setCourse(courseName);
                    }
                }
            }
        }
        // The folder scan runs even when the database has no rows for the course, so a downloaded
        // file still marks its video as finished.
        File file = new File(GlobalUtil.MY_DOWNLOAD_PATH + courseName);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length != 0) {
                for (int j = 0; j < videoList.size(); j++) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].getName().equals(videoList.get(j).getVideoName() + ".mp4")) {
                            videoList.get(j).setState("FINISH");
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the finished-downloads page for this course, using the same folder and cover paths
     * that downloading and downloadPicture write to.
     */
    private void openFinishDownloadPage(String course) {
        Intent intent = new Intent(MyCourseDetailActivity.this, FinishDownloadActivity.class);
        DirInfo item = new DirInfo();
        item.setName(course);
        item.setPicPath(GlobalUtil.MY_PICTURE_PATH + course + ".jpg");
        item.setPath(new File(GlobalUtil.MY_DOWNLOAD_PATH + course).getAbsolutePath());
        intent.putExtra("dirInfo", item);
        startActivity(intent);
    }

    /**
     * Fetches and writes the image on the calling thread, so it is only called from the download
     * pool.
     */
    private void downloadPicture(String url, String path) {
        BitmapUtil.savePicture(BitmapUtil.getHttpBitmap(url), path);
    }

    /**
     * Reads the token fresh from settings and sends the trimmed input against currentVideoId; the
     * reply arrives as message 4.
     */
    private void sendComment() {
        try {
            ApiResponse addVideoCommentView = new ApiResponse();
            addVideoCommentView.put("token", SettingUtil.getUserInfo(MyCourseDetailActivity.this).getUserToken());
            addVideoCommentView.put("currentTime", GlobalUtil.getCurrentTime());
            addVideoCommentView.put("videoId", currentVideoId);
            addVideoCommentView.put("content", commentBuilder.getText().trim());
            HttpUtil.sendPostEncode(addVideoCommentView.toJsonString(), "https://api.language-app.example/api/app/course/addVideoComment", messageHandler, 4, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page numbers start at 1; refresh and a successful send reset it to 1.
     */
    private int currentPage = 1;
    /**
     * Sends the request as URL-encoded JSON in the query string, 10 rows per page, without cache;
     * the reply arrives as message 2.
     */
    private void requestCommentList() {
        try {
            ApiResponse getCommentReq = new ApiResponse();
            getCommentReq.putInt("pageno", currentPage);
            getCommentReq.putInt("pagerows", 10);
            getCommentReq.put("courseId", courseId);
            HttpUtil.sendGetNotCache("https://api.language-app.example/api/app/course/queryCourseVideoCommentList?json=" + URLEncoder.encode(getCommentReq.toJsonString(), "utf-8")
                    , messageHandler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request carries only courseId; the reply arrives as message 5, which bumps the local
     * count on success.
     */
    private void addFavour() {
        try {
            ApiResponse getCommentReq = new ApiResponse();
            getCommentReq.put("courseId", courseId);
            HttpUtil.sendGetNotCache("https://api.language-app.example/api/app/course/addfavour?json=" + URLEncoder.encode(getCommentReq.toJsonString(), "UTF-8")
                    , messageHandler, 5, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog once and keeps the builder so that later replies update the same dialog.
     * Pull to refresh reloads page 1. Load more asks for the next page, or, on the last page (for
     * example currentPage 3 of totalPages 3), shows a toast and posts code 3 to stop the spinner.
     */
    private void showCommentDialog(List videoCommentList) {
        commentBuilder = new CommentDialog.Builder(this);
        commentBuilder.setPushListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                currentPage = 1;
                requestCommentList();
            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                if (totalPages > currentPage) {
                    currentPage++;
                    requestCommentList();
                } else {
                    ToastUtil.show(MyCourseDetailActivity.this, R.string.already_last_page);
                    messageHandler.sendEmptyMessage(3);
                }
            }
        });
        commentBuilder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored. A user counts as logged in only when the stored username
                // is non-empty; otherwise the login popup is anchored to the send button.
                if (TextUtils.isEmpty(commentBuilder.getText())) {
                    return;
                }
                userInfo = SettingUtil.getUserInfo(MyCourseDetailActivity.this);
                userToken = userInfo.getUserToken();
                if (userInfo.getUsername() != null && !"".equals(userInfo.getUsername())) {
                    sendComment();
                } else {
                    LoginPopupWindow pop = new LoginPopupWindow(MyCourseDetailActivity.this);
                    pop.show(v);
                }
            }
        });
        commentBuilder.setCommentCount(totalRows);
        commentBuilder.setData(videoCommentList);
        commentDialog = commentBuilder.Create();
        commentDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The first comment tap only requests page 1, and the dialog appears when that reply
        // arrives; later taps show the dialog that was kept.
        switch (v.getId()) {
            case R.id.layout_my_course_detail_download_list_layout:
                openFinishDownloadPage(courseName);
                break;
            case R.id.layout_my_course_detail_favour_layout:
                addFavour();
                break;
            case R.id.layout_my_course_detail_comment_layout:
                if (commentDialog == null) {
                    requestCommentList();
                } else {
                    commentDialog.show();
                }
                break;
        }
    }

}
