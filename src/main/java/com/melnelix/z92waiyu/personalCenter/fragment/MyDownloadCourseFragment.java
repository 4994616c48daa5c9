/*
 * Shows the user's downloaded courses by scanning the download folder for subfolders that hold
 * .mp4 files, listing them by name in a RecyclerView, and reporting how much the downloads use and
 * how much device storage is left. loadDownloadDirs rebuilds dirList and a new adapter from disk
 * on every call, and runs on activity creation, on resume, after a confirmed delete and on a
 * "FINISH" download event. The host MyCourseActivity switches edit mode through setEditMode, and
 * bottomBar's visibility is what records that mode, so a rebuilt adapter picks it up. initViews
 * must run before loadDownloadDirs, and the host must be a MyCourseActivity because of the casts.
 */
package com.melnelix.z92waiyu.personalCenter.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.event.CourseDownLoadEvent;
import com.melnelix.z92waiyu.base.lifecycle.CourseDownLifecycleObserver;
import com.melnelix.z92waiyu.pay.activity.ComparisonActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyCourseActivity;
import com.melnelix.z92waiyu.personalCenter.adapter.MyDownloadCourseAdapter;
import com.melnelix.z92waiyu.personalCenter.model.DirInfo;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick handler serves the empty-state button, select-all and batch delete, dispatching on
 * view id.
 */
public class MyDownloadCourseFragment extends Fragment implements View.OnClickListener {


    /**
     * These views are looked up from rootView in initViews, so they stay null until
     * onActivityCreated and no method that touches them can run earlier.
     */
    public View rootView;
    public TextView tipText; // 提示
    public TextView subTipText; // 提示
    public LinearLayout emptyLayout; // 空布局
    public TextView actionButton; // 空布局之按钮
    public ProgressBar progressBar; // 进度条
    public TextView storageText; // 余容量文本
    public LinearLayout bottomBar; // 底部批量删除条目
    public TextView selectAllButton; // 全部选择
    public TextView deleteButton; // 批量删除
    public RecyclerView recyclerView;
    /**
     * Replaced by a new dialog on each showConfirmDialog call.
     */
    public DoubleChoiceDialog choiceDialog; // 确认删除

    /* 适配器 */
    public MyDownloadCourseAdapter adapter;
    /* 下载目录 */
    public ArrayList<DirInfo> dirList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_my_down_course, container, false);

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews comes first because loadDownloadDirs reads emptyLayout, bottomBar and
        // recyclerView.
        initViews();
        loadDownloadDirs();
        bindClickListeners();
        updateStorageInfo();
    }


    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The list is reloaded from disk while bottomBar is still visible, so the new adapter
        // starts in select mode before the host's edit-mode toggle runs.
        adapter.deleteSelected();
        loadDownloadDirs();
        ((MyCourseActivity) getActivity()).toggleEditMode();
        ((MyCourseActivity) getActivity()).updateTabCount(1, dirList.size());
        updateStorageInfo();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Adds an observer built with this fragment to the fragment's own lifecycle before the
        // superclass setup runs.
        getLifecycle().addObserver(new CourseDownLifecycleObserver(this));
        super.onCreate(savedInstanceState);
    }

    /**
     * 读取本地存储
     */
    public void loadDownloadDirs() {
        // Cleared first so that repeated scans do not add the same folder twice.
        dirList.clear();
        File file = new File(GlobalUtil.MY_DOWNLOAD_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] list = file.listFiles();
        // listFiles returns null when the path is not a readable directory; it is then treated as
        // empty so the adapter, tab count and empty view are refreshed below.
        if (list == null) {

            list = new File[0];
        }
        // Only subdirectories become entries; loose files at the top level are ignored.
        if (list.length > 0) {
            for (int i = 0; i < list.length; i++) {
                File temp = list[i];
                if (temp.isDirectory()) {
                    String dirName = temp.getName();
                    String dirPath = temp.getAbsolutePath();

                    File[] tempFiles = temp.listFiles();
                    // Empty or unreadable course folders are skipped.
                    if (null == tempFiles || tempFiles.length == 0) {
                        continue;
                    }
                    int videoNumber = 0;
                    long fileSize = 0;
                    long modifed = 0;
                    for (int j = 0; j < tempFiles.length; j++) {
                        File childFile = tempFiles[j];
                        String filename = childFile.getName();
                        // Ends up holding the last-modified time of whichever child is listed
                        // last, whether or not it is a video.
                        modifed = childFile.lastModified();
                        // The suffix match is case-sensitive and needs a name longer than four
                        // characters, so "a.mp4" counts while "A.MP4" and a bare ".mp4" do not.
                        if (filename.length() > 4) {
                            String mp4 = filename.substring(filename.length() - 4);
                            if (".mp4".equals(mp4)) {
                                fileSize += childFile.length();
                                videoNumber++;
                            }
                        }
                    }
                    // Folders with files but no matching videos are left out.
                    if (videoNumber == 0) {
                        continue;
                    }
                    // The cover path is built from the folder name and is not checked for
                    // existence here.
                    String imagePath = GlobalUtil.MY_PICTURE_PATH + dirName + ".jpg";
                    // Bytes to megabytes with two decimals, e.g. 5,242,880 bytes gives "5.00",
                    // formatted in the default locale.
                    String size = String.format("%.2f", (double) (fileSize / 1024.0 / 1024.0));//B转M
                    DirInfo dirInfo = new DirInfo(dirName, dirPath, imagePath, videoNumber, size, modifed);
                    dirList.add(dirInfo);
                }
            }
        }
        // dirList is never null here; names sort ascending by String.compareTo, so the order is
        // case-sensitive and goes by character code.
        if (dirList != null && dirList.size() > 0) {
            Collections.sort(dirList, new Comparator<DirInfo>() {
                @Override
                public int compare(DirInfo dirInfo, DirInfo t1) {

                    return dirInfo.getName().compareTo(t1.getName());

                }

                @Override
                public boolean equals(Object o) {
                    return false;
                }
            });
        }

        ((MyCourseActivity) getActivity()).updateTabCount(1, dirList.size());
        // The empty-state layout shows only when no folder qualified.
        if (dirList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        // A new adapter is built on every scan, so any earlier selection is dropped; the
        // select-all label is reset to match.
        adapter = new MyDownloadCourseAdapter(getActivity(), dirList);
        adapter.setSelectMode(bottomBar.getVisibility() == View.VISIBLE);
        selectAllButton.setText("全部选择");
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public final void bindClickListeners() {
        actionButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * 切换编辑模式
     *
     * @param flag 是否是编辑模式
     */
    public void setEditMode(boolean flag) {
        // bottomBar visibility is kept in step with the adapter because loadDownloadDirs reads it
        // to restore select mode.
        adapter.setSelectMode(flag);
        if (flag) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * The cached size switches to GB at 1024 MB, e.g. 1536 MB shows as "1.50GB".
     */
    public void updateStorageInfo() {
        StringBuilder sb = new StringBuilder();
        //已用缓存 的大小
        double fileSize = FileUtil.getFolderSize(new File(GlobalUtil.MY_DOWNLOAD_PATH)) / 1024.0 / 1024.0;//B转M
        String sizeUnit;
        if (fileSize >= 1024) {
            fileSize = fileSize / 1024;
            sizeUnit = "GB";
        } else {
            sizeUnit = "MB";
        }
        // This uses Locale.CHINESE, while the free-space figure below uses the default locale.
        String size = String.format(Locale.CHINESE, "%.2f", fileSize);
        sb.append("已缓存").append(size).append(sizeUnit).append("  ");
        //整个手机的 长度
        double totalMemory = Environment.getExternalStorageDirectory().getTotalSpace();
        //可用长度
        double usableSpace = Environment.getExternalStorageDirectory().getUsableSpace();
        //已用长度
        double useSpace = 1 - usableSpace / totalMemory;
        // Used fraction of external storage truncated to a percent, e.g. 16 GB free of 64 GB gives
        // 0.75 and 75; a zero total gives NaN, which the int cast turns into 0.
        int total = (int) (useSpace * 100);
        progressBar.setProgress(total);
        // Bands: below 50, 50 to 80 inclusive, and above 80 each get their own progress drawable.
        if (total < 50) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_shape5));
        } else if (total <= 80) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_shape6));
        } else {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_shape7));
        }

        String memSizeUnit;
        // Free space in bytes becomes MB, then GB from 1024 MB upward.
        usableSpace = usableSpace / 1024.0 / 1024.0;//B转M
        if (usableSpace >= 1024.0) {
            usableSpace = usableSpace / 1024.0;
            memSizeUnit = "GB";
        } else {
            memSizeUnit = "MB";
        }
        sb.append("剩余" + String.format("%.2f", usableSpace) + memSizeUnit + "可用");
        storageText.setText(sb.toString());
    }

    public final void initViews() {
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.layout_my_course_empty);
        // Both layouts start hidden, so the fragment opens outside edit mode and the empty state
        // appears only once a scan finds nothing.
        emptyLayout.setVisibility(View.GONE);

        actionButton = (TextView) rootView.findViewById(R.id.tv_empty_button);
        tipText = (TextView) rootView.findViewById(R.id.tv_tip_desc);
        subTipText = (TextView) rootView.findViewById(R.id.tv_sub_tip_desc);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_my_course_seekbar);
        storageText = (TextView) rootView.findViewById(R.id.tv_my_course_size);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.layout_my_course_del_bor);
        bottomBar.setVisibility(View.GONE);
        selectAllButton = (TextView) rootView.findViewById(R.id.tv_my_course_all);
        deleteButton = (TextView) rootView.findViewById(R.id.tv_my_course_del);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // VIP users get a plain empty message without the button; other users see a promotion and
        // a button to the activity page.
        if ("vip".equals(SettingUtil.getUserInfo(getActivity().getApplicationContext()).getIdentity())) {
            tipText.setText("您还未下载课程哦~");
            actionButton.setVisibility(View.GONE);
        } else {
            tipText.setText("您还没有课程哦~");
            subTipText.setText("本月超值活动！特惠成为VIP任学所有！");
            subTipText.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("活动详情");
        }
        ((SimpleItemAnimator) (recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        // 8 dp of spacing between rows, converted to pixels.
        recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8), true, false));
    }

    public final void showConfirmDialog(String title, String msg, String positive, String negative, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(positive, positiveListener);
        builder.setNegativeButton(negative, negativeListener);
        choiceDialog = builder.create();
        choiceDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_empty_button:
                //跳转到首页的选修
                if ("vip".equals(SettingUtil.getUserInfo(getActivity().getApplicationContext()).getIdentity())) {
                    Intent backIntelligent = IndexActivity.newIntent(getActivity(), "ElectiveFragment", false);
                    startActivity(backIntelligent);
                } else {
                    startActivity(ComparisonActivity.newIntent(getActivity()));
                }
                break;
            case R.id.tv_my_course_all:
                // The label follows the adapter's state, so pressing again reverses the last
                // select-all or deselect-all.
                if (adapter.isAllSelected()) {
                    adapter.deselectAll();
                    selectAllButton.setText("全部选择");
                } else {
                    adapter.selectAll();
                    selectAllButton.setText("全部取消");
                }
                break;
            case R.id.tv_my_course_del:
                // The confirmation dialog opens only when at least one course is selected;
                // otherwise the user gets a toast.
                if (adapter.getSelectedCount() > 0) {
                    showConfirmDialog("提示", "是否删除所选课程？", "删除", "取消", (dialog, which) -> onDeleteConfirmed(dialog, which), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }
                    });
                } else {
                    ToastUtil.show(getActivity(), "请选择删除课程");
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans each time the fragment returns, picking up downloads or deletions made
        // elsewhere; on first display this repeats the scan from onActivityCreated.
        loadDownloadDirs();
        updateStorageInfo();
    }

    public int getDirCount() {
        // Guards against a null list, although the field is initialised at declaration.
        return dirList == null ? 0 : dirList.size();
    }


    /**
     * Delivered on the main thread because the handler rebuilds views; only the "FINISH" action
     * triggers a rescan and storage refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCourseDownLoadEvent(CourseDownLoadEvent courseDownLoadEvent) {
        if ("FINISH".equals(courseDownLoadEvent.getAction())) {
            loadDownloadDirs();
            updateStorageInfo();
        }
    }

}
