/*
 * Shows the user's courses in two swipeable tabs, selected courses and downloaded courses, plus a
 * bar for the current or paused download and a delete/done toggle that puts the visible page into
 * edit mode. initData must run before initView, because refreshDownloadStatus reads
 * downloadManager, and initView must run before initContent, because setupViewPager uses the views
 * that findViews looks up. Tab index 0 is always the selected-course fragment and 1 the
 * downloaded-course fragment, and every per-page branch here relies on that order. Download
 * progress reaches the bar from the DAO on resume and from CourseDownLoadEvent messages delivered
 * on the main thread.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.CourseDownLoadEvent;
import com.melnelix.z92waiyu.personalCenter.fragment.MyCourseFragment;
import com.melnelix.z92waiyu.personalCenter.fragment.MyDownloadCourseFragment;
import com.melnelix.z92waiyu.personalCenter.model.Video;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CustomViewPager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dao.DownloadDao;

import track.DubPageTrack;

/**
 * @description : 我的课程
 */
@DubPageTrack
@SuppressLint("WrongConstant")
public class MyCourseActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    public XTabLayout tabLayout;
    public CustomViewPager viewPager;

    /**
     * Parallel to tabTitles: position in this list is the page index used by the click, edit and
     * visibility logic.
     */
    public ArrayList<Fragment> fragments;
    public ArrayList<String> tabTitles;
    public MyCourseFragment myCourseFragment;
    public MyDownloadCourseFragment downloadCourseFragment;

    public UserDubViewPagerAdapter pagerAdapter;


    public TextView deleteButton;
    public RelativeLayout editLayout;
    /**
     * True while a fragment is in edit mode; while set, paging and tab clicks are disabled and the
     * back key leaves edit mode instead of closing.
     */
    public boolean editMode;
    /**
     * Page to open first, taken from the "toIndex" extra; defaults to 0 when the extra is absent.
     */
    public int initialIndex = 0;

    public TextView courseNameText, speedText, progressText;
    public ProgressBar progressBar;
    public LinearLayout downloadStatusLayout;

    public DownloadDao downloadManager;

    /**
     * A null context is ignored silently; toIndex should be 0 or 1 to match a real page.
     */
    public static void start(Context context, int toIndex) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MyCourseActivity.class);
        intent.putExtra("toIndex", toIndex);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_course;
    }

    @Override
    public void initData() {
        initialIndex = getIntent().getIntExtra("toIndex", 0);
        downloadManager = DownloadDao.getInstance(getApplicationContext());
    }

    @Override
    public void initView() {
        // Views must exist before refreshDownloadStatus and setListener touch them.
        findViews();

        refreshDownloadStatus();
        // 设置UI事件监听器
        setListener();
    }

    @Override
    public void initContent() {
        setupViewPager();
    }


    /**
     * 设置ViewPager相关配置（适配器、Tab关联等）
     */
    public final void setupViewPager() {
        // 创建Fragment和标题列表，并初始化适配器
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
        myCourseFragment = new MyCourseFragment();
        // Insertion order fixes the pages: selected courses at 0, downloaded courses at 1.
        fragments.add(myCourseFragment);
        downloadCourseFragment = new MyDownloadCourseFragment();
        fragments.add(downloadCourseFragment);
        tabTitles.add("已选课程");
        tabTitles.add("已下载课程");


        pagerAdapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        // 关联TabLayout和ViewPager
        tabLayout.setupWithViewPager(viewPager);
        // On each page change the edit container is re-evaluated, so it is hidden on a page with
        // nothing to delete.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                updateEditButtonVisibility(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 跳转到初始页面
        viewPager.setCurrentItem(initialIndex, false);
    }

    /**
     * Reads the item count from the fragment for the given page; any position other than 0 or 1
     * leaves the count at 0 and hides the container. INVISIBLE rather than GONE keeps the title
     * bar layout stable.
     */
    public void updateEditButtonVisibility(int position) {
        int num = 0;
        if (position == 0) {
            num = myCourseFragment.getCourseCount();
        } else if (position == 1) {
            num = downloadCourseFragment.getDirCount();
        }
        if (num == 0) {
            editLayout.setVisibility(View.INVISIBLE);
        } else {
            editLayout.setVisibility(View.VISIBLE);
        }

    }


    public final void refreshDownloadStatus() {
        // Shows the first task from the DAO as paused; when the DAO reports tasks but returns a
        // null or empty list, the method returns and the bar keeps whatever visibility it already
        // had.
        if (downloadManager.hasDownloadTasks()) {
            ArrayList<Video> downloadedVideo = downloadManager.getDownloadTasks();
            if (downloadedVideo == null || downloadedVideo.size() == 0) {
                return;
            }
            downloadStatusLayout.setVisibility(View.VISIBLE);
            speedText.setText("暂停中");
            courseNameText.setText(downloadedVideo.get(0).getVideoName());
            // Progress and total are byte counts stored as numeric strings; for example 5242880
            // and 10485760 bytes become 5.00M/10.00M.
            double progressMb = (Double.parseDouble(downloadedVideo.get(0).getProgress())) / 1024 / 1024;
            double totalMb = Double.parseDouble(downloadedVideo.get(0).getTotal()) / 1024 / 1024;
            String progressMbText = String.format("%.2f", progressMb);
            String totalMbText = String.format("%.2f", totalMb);
            progressText.setText(progressMbText + "M" + '/' + totalMbText + "M");
            // The percentage comes from the same MB values, so the units cancel: 5.00 * 100 /
            // 10.00 gives 50.
            int percent = (int) (progressMb * 100 / totalMb);
            progressBar.setProgress(percent);
        } else {
            downloadStatusLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 更新指定Tab的标题，显示课程数量
     *
     * @param tabIndex 要更新的Tab索引（对应标题数组的索引）
     * @param count    要显示的数量
     */
    public void updateTabCount(int tabIndex, int count) {
        // Only indexes 0 and 1 are handled; if the tab does not exist yet, the title is left
        // unchanged.
        if (tabIndex == 0) {
            if (tabLayout.getTabAt(0) == null) {
                return;
            }
            tabLayout.getTabAt(0).setText("已选课程(" + count + ')');
        } else if (tabIndex == 1) {
            if (tabLayout.getTabAt(1) == null) {
                return;
            }
            tabLayout.getTabAt(1).setText("已下载课程(" + count + ')');
        }
    }


    /**
     * 查找视图
     */
    public final void findViews() {
        TextView mTitle;
        mTitle = findViewById(R.id.tv_title);
        mTitle.setText("我的课程");//标题

        editLayout = (RelativeLayout) findViewById(R.id.tv_right_container);
        // The delete button is built in code and placed inside the right-hand title container,
        // which is the view that receives the clicks.
        deleteButton = new TextView(this);
        deleteButton.setText("删除");
        deleteButton.setTextSize(16);
        deleteButton.setTextColor(this.getResources().getColor(R.color.red_ff4954));
        editLayout.addView(deleteButton);
        // It stays hidden until updateEditButtonVisibility finds items on the current page.
        editLayout.setVisibility(View.INVISIBLE);
        tabLayout = (XTabLayout) findViewById(R.id.tab_layout);
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        viewPager.setPagingEnabled(true);
        // With two pages a limit of 2 keeps both fragments alive, so calls such as getCourseCount
        // and setEditMode reach a live fragment whichever page is shown.
        viewPager.setOffscreenPageLimit(2);
        courseNameText = findViewById(R.id.my_classes_item_name_tv);
        speedText = findViewById(R.id.my_classes_pause_or_down_tv);
        progressText = findViewById(R.id.my_classes_download_progress_text);
        progressBar = findViewById(R.id.my_classes_download_progress_bar);
        downloadStatusLayout = findViewById(R.id.my_download_layout);
        downloadStatusLayout.setVisibility(View.GONE);

    }

    /**
     * 设置监听
     */
    public final void setListener() {
        downloadStatusLayout.setOnClickListener(this);
        // 初始化编辑按钮事件
        editLayout.setOnClickListener(this);


    }


    /**
     * 切换编辑模式
     */
    public void toggleEditMode() {
        // Only the fragment on the current page has its edit mode switched; the other page is
        // untouched because switching pages is blocked while editing.
        int index = viewPager.getCurrentItem();
        if (editMode) {
            // 退出编辑模式
            editMode = false;
            deleteButton.setText("删除");
            deleteButton.setTextColor(this.getResources().getColor(R.color.red_ff4954));

            viewPager.setPagingEnabled(true);
            setTabsClickable(true);
            if (index == 0) {
                myCourseFragment.setEditMode(false);
            } else if (index == 1) {
                downloadCourseFragment.setEditMode(false);
            }
        } else {
            // 进入编辑模式：禁止切换页面和Tab
            editMode = true;
            deleteButton.setText("完成");
            deleteButton.setTextColor(this.getResources().getColor(R.color.orange_ff8f34));


            // Swiping and tab taps are both disabled so the user cannot leave the page whose items
            // are being edited.
            viewPager.setPagingEnabled(false);
            setTabsClickable(false);

            if (index == 0) {
                myCourseFragment.setEditMode(true);
            } else if (index == 1) {
                downloadCourseFragment.setEditMode(true);
            }
        }

        // Rechecked after the toggle, because leaving edit mode on a now-empty page should hide
        // the button.
        updateEditButtonVisibility(index);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 处理编辑按钮图标点击
            case R.id.tv_right_container:
                // 当前页面没有课程时只提示，不进入编辑模式
                int num = 0;
                // Counts items on the visible page to decide whether entering edit mode makes
                // sense.
                int index = viewPager.getCurrentItem();
                if (index == 0) {
                    num = myCourseFragment.getCourseCount();
                } else if (index == 1) {
                    num = downloadCourseFragment.getDirCount();
                }
                // With no items, entering edit mode only shows a toast, but when editMode is
                // already on the toggle still runs so the user can always leave it.
                if (num == 0 && !editMode) {
                    ToastUtil.show(MyCourseActivity.this, "你还没有可以删除的课程");
                    return;
                }
                toggleEditMode();
                break;
            // Tapping the download bar opens the list of downloads in progress.
            case R.id.my_download_layout:
                Intent intent = new Intent(this, DownLoadingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * 监听EventBus发送过来的课程下载进度事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseDownLoadEvent(CourseDownLoadEvent event) {
        String action = event.getAction();
        Video video = event.getVideo();
        // Any action other than DOWNLOADING and FINISH is ignored.
        if ("DOWNLOADING".equals(action)) {
            courseNameText.setText("正在下载:" + video.getCourse());

            double progressMb = (Double.parseDouble(video.getProgress())) / 1024 / 1024;
            double totalMb = Double.parseDouble(video.getTotal()) / 1024 / 1024;
            String progressMbText = String.format("%.2f", progressMb);
            String totalMbText = String.format("%.2f", totalMb);
            progressText.setText(progressMbText + "M" + '/' + totalMbText + "M");
            int percent = (int) (progressMb * 100 / totalMb);
            progressBar.setProgress(percent);
            // B/s
            double speed = (video.getDownloadSpeed()) / 1024.0;
            // Speeds of 1024 KB/s or more are shown in MB/s: 2097152 B/s becomes 2048 KB/s and
            // then 2.00 MB/S, while 512000 B/s shows as 500.00 KB/S.
            if (speed >= 1024) {
                speed = speed / 1024;
                String speedValue = String.format("%.2f", speed);
                speedText.setText(speedValue + " MB/S");
            } else {
                String speedValue = String.format("%.2f", speed);
                speedText.setText(speedValue + " KB/S");
            }

            downloadStatusLayout.setVisibility(View.VISIBLE);
        } else if ("FINISH".equals(action)) {

            // After a download finishes, the bar hides only when the DAO holds no tasks at all.
            if (downloadManager.getTaskCount() == 0) {
                downloadStatusLayout.setVisibility(View.GONE);
            } else {
                // If another task is still downloading, or nothing is paused, the bar stays
                // visible with its current text and later DOWNLOADING events update it.
                if (downloadManager.getDownloadingCount() != 0 || downloadManager.getPausedCount() == 0) {
                    downloadStatusLayout.setVisibility(View.VISIBLE);
                    return;
                }

                // Otherwise every remaining task is paused, so the first paused one is shown with
                // the paused label and its saved byte progress.
                Video downloadedVideo = downloadManager.getFirstPausedVideo();

                courseNameText.setText(downloadedVideo.getCourse());
                speedText.setText("暂停中");
                double progressMb = (Double.parseDouble(downloadedVideo.getProgress())) / 1024 / 1024;
                double totalMb = Double.parseDouble(downloadedVideo.getTotal()) / 1024 / 1024;
                String progressMbText = String.format("%.2f", progressMb);
                String totalMbText = String.format("%.2f", totalMb);
                progressText.setText(progressMbText + "M" + '/' + totalMbText + "M");
                int percent = (int) (progressMb * 100 / totalMb);
                progressBar.setProgress(percent);

                downloadStatusLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void setTabsClickable(boolean clickable) {
        // Assumes the first child of the tab layout is a LinearLayout whose children are the
        // individual tab views.
        LinearLayout tabLayoutView = (LinearLayout) tabLayout.getChildAt(0);

        // 遍历所有tab控制项
        for (int i = 0; i < tabLayoutView.getChildCount(); i++) {
            View tabView = tabLayoutView.getChildAt(i);
            if (tabView != null) {
                // 设置Tab的可点击状态
                tabView.setClickable(clickable);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up changes made on the downloading screen.
        refreshDownloadStatus();
    }

    /**
     * 销毁页面
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops this activity from receiving further download events once it is destroyed.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onBackPressed() {
        // 编辑模式下按返回键：先退出编辑模式
        if (editMode) {
            // The first back press only leaves edit mode and restores paging; a second press
            // closes the screen.
            toggleEditMode();
            return;
        }
        super.onBackPressed();
    }
}
