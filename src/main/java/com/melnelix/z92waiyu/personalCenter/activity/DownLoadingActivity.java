/*
 * Shows the download queue stored in DownloadDao as a ListView whose first row is a header that
 * starts or pauses every task. Each action writes to the DAO (startAll, pauseAll, delete) or sends
 * an Intent to DownloaderService, then re-reads queryAll and passes the result to the adapter.
 * CourseDownLoadEvent messages arrive on the main thread between reloads and patch or drop single
 * rows. refreshList binds the header views that showPauseAllState and showStartAllState write to,
 * so it must run before either of them.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.CourseDownLoadEvent;
import com.melnelix.z92waiyu.mydownload.service.DownloaderService;
import com.melnelix.z92waiyu.personalCenter.model.Video;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.NetworkUtils;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import dao.DownloadDao;

import track.DubPageTrack;

import app.download.ui.DownloadAdapter;

@DubPageTrack
public class DownLoadingActivity extends BaseWhiteStatusActivity {

    private ListView listView;
    private TextView toggleText;
    private ImageView toggleIcon;
    /**
     * Rows as last read from the DAO. ListView position p maps to index p-1 here because the
     * header takes position 0.
     */
    private ArrayList<Video> videoList;
    private DownloadAdapter adapter;
    /**
     * Inflated and added only once, so later refreshes just toggle its visibility instead of
     * stacking a second header.
     */
    private View headerView;
    private DownloadDao downloadDao;

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_list;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView() {
        // refreshList needs listView from bindViews, so this order must be kept.
        bindViews();
        refreshList();
        setListener();
    }

    @Override
    public void initData() {
        // refreshList and both click handlers query this DAO, so it must be set before they run.
        downloadDao = DownloadDao.getInstance(getApplicationContext());
    }

    private void bindViews() {
        TextView tvCenter = findViewById(R.id.tv_center_title);
        tvCenter.setText("下载列表");

        listView = findViewById(R.id.list);
    }

    /**
     * 改变当前正在下载的视频
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseDownLoadEvent(CourseDownLoadEvent event) {
        // A DOWNLOADING event replaces the row with the same id by the event's Video, so progress
        // shows without a reload. A FINISH event removes that row. Other actions are ignored, and
        // so are events that arrive while the list is null or empty.
        String action = event.getAction();
        Video video = event.getVideo();
        if ("DOWNLOADING".equals(action)) {
            if (videoList != null && videoList.size() != 0) {
                for (int i = 0; i < videoList.size(); i++) {
                    if (videoList.get(i).getId().equals(video.getId())) {
                        videoList.set(i, video);
                        adapter.setVideos(videoList);
                    }
                }
            }
        } else if("FINISH".equals(action)){
            // 下载完成
            if (videoList != null && videoList.size() != 0) {
                for (int i = 0; i < videoList.size(); i++) {
                    if (videoList.get(i).getId().equals(video.getId())) {
                        videoList.remove(i);
                        adapter.setVideos(videoList);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops onCourseDownLoadEvent from receiving events once the activity is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void setListener() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the header row reacts to a tap. With no tasks the tap is ignored. With none
                // running it starts all, otherwise it pauses all.
                if (position == 0) {
                    if (downloadDao.getCount() == 0) {
                        return;
                    }
                    if (downloadDao.getDownloadingCount() == 0) {//全部开始
                        // A true result from getPermission ends the tap here without starting
                        // anything.
                        if (GlobalUtil.getPermission(DownLoadingActivity.this)) {
                            return;
                        }
                        if (NetworkUtils.isWifiConnected(DownLoadingActivity.this)) { // WIFI环境无需提示
                            startAllDownloads();
                        } else {
                            // On mobile data the user must confirm first. The dialog's positive
                            // button calls startAllDownloads.
                            showStartAllDialog("提示", "不在WIFI环境下载会消耗你的流量，是否继续？", "继续", "取消");
                        }
                    } else {
                        cancelAllDownloads();
                    }
                }
            }


        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // 第0项是列表头，列表项的位置从1开始
                if (position != 0 && position <= videoList.size()) {
                    // Subtracts one for the header, so a long press on position 3 deletes
                    // videoList.get(2).
                    Video video = videoList.get(position - 1);
                    showDeleteDialog("提示", "是否删除该下载任务？", "删除", "取消", video);
                }
                // Returning false leaves the long press unconsumed. The item click listener then
                // ignores these rows anyway.
                return false;
            }
        });
    }

    /**
     * 删除弹框
     */
    private void showDeleteDialog(String title, String msg, String positiveText,
                                  String negativeText, final Video video) {
        // On confirm, the task is paused and deleted, every other task is paused, and the list is
        // rebuilt from the DAO. Cancel only closes the dialog.
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(DownLoadingActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 1.暂停指定下载任务
                pauseVideo(video);
                // 2.暂停全部下载任务
                cancelAllDownloads();
                // 3.更新列表
                refreshList();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 暂停指定任务
     */
    private void pauseVideo(Video video) {
        Intent intent = new Intent(this, DownloaderService.class);
        intent.setAction("PAUSE");
        // The state is set before the Video is put into the Intent, so the service receives it as
        // PAUSE. The DAO row is then deleted by course_id, matched against Video.getId().
        video.setState("PAUSE");
        intent.putExtra("video", video);
        GeneralUtils.startService(this, intent);
        downloadDao.delete("course_id=?", new String[]{video.getId()});
    }

    public void cancelAllDownloads() {
        // After every task is marked paused in the DAO, the service's in-flight call is cancelled
        // and its shared static currentTask is cleared. The list is then re-read so the rows show
        // the paused state.
        downloadDao.pauseAll();

        if (DownloaderService.currentTask != null) {
            DownloaderService.currentTask.getCall().cancel();
            DownloaderService.currentTask = null;
        }
        videoList = downloadDao.queryAll();
        adapter.setVideos(videoList);
    }

    /**
     * Used while any task is downloading, so the header offers to pause all. toggleText and
     * toggleIcon must already be bound by refreshList.
     */
    public void showPauseAllState() {
        toggleText.setText("全部暂停"); // tvHeaderCacheState
        toggleIcon.setImageResource(R.mipmap.tab_download_stop_icon);//btnHeaderCacheToggle
    }

    public void showStartAllState() {
        toggleText.setText("全部开始");
        toggleIcon.setImageResource(R.mipmap.tab_download_start_icon);
    }

    public void startAllDownloads() {
        // Updates the DAO state, the list and the header first, then sends INIT to
        // DownloaderService to begin downloading.
        downloadDao.startAll();

        videoList = downloadDao.queryAll();
        adapter.setVideos(videoList);
        showPauseAllState();
        Intent intent = new Intent(this, DownloaderService.class);
        intent.setAction("INIT");
        GeneralUtils.startService(this, intent);
    }

    /**
     * 全部开始提示弹框
     */
    private void showStartAllDialog(String title, String msg, String positiveText, String negativeText) {
        // Reached only off Wi-Fi. Confirm runs startAllDownloads, and cancel leaves the tasks
        // paused.
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(DownLoadingActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAllDownloads();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @SuppressLint("WrongConstant")
    private void refreshList() {
        // With tasks, this builds a new adapter and shows the header (added once) whose label and
        // icon follow the downloading count. An empty result hides the header and clears the
        // adapter. A null result leaves the list untouched.
        videoList = downloadDao.queryAll();
        if (videoList != null && videoList.size() != 0) {
            // A new adapter is built on every non-empty refresh instead of updating the existing
            // one.
            adapter = new DownloadAdapter(this, videoList);
            if (headerView == null) {
                headerView = View.inflate(this, R.layout.item_download_header, null);
                listView.addHeaderView(headerView);
                // Looked up through the activity after the header has been attached to the list.
                toggleText = findViewById(R.id.tvHeaderCacheState);
                toggleIcon = findViewById(R.id.btnHeaderCacheToggle);
            }
            headerView.setVisibility(View.VISIBLE);
            if (downloadDao.getDownloadingCount() == 0) {
                showStartAllState();
            } else {
                showPauseAllState();
            }
            listView.setAdapter(adapter);
        } else if (videoList != null && videoList.size() == 0){
            //隐藏全部开始
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
            listView.setAdapter(null);
        }
    }
}
