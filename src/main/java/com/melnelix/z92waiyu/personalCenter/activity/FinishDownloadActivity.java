/*
 * Lists the downloaded .mp4 files of one directory, which arrives as a DirInfo extra, and lets the
 * user multi-select and delete them. readIntentExtras must run before scanDownloadFiles because it
 * supplies path, and initViews must run before refreshList because refreshList uses recyclerView
 * and editLayout. scanDownloadFiles rebuilds the shared files list from disk, adds progress and
 * duration from PlayHistoryCache, and sorts it oldest first. refreshList then binds that list to a
 * FinishDownloadAdapter or shows an empty view. Edit mode, select-all and the delete dialog all
 * act through the adapter, and each resume after the first rescans the directory.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import playhistory.PlayHistoryCache;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.personalCenter.adapter.FinishDownloadAdapter;
import com.melnelix.z92waiyu.personalCenter.model.DirInfo;
import com.melnelix.z92waiyu.personalCenter.model.DownFile;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FinishDownloadActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * 下载目录信息
     */
    public DirInfo dirInfo;

    /**
     * 目录中已下载的视频文件
     */
    public ArrayList<DownFile> files = new ArrayList<>();

    /**
     * Fetched again on every non-empty scan and looked up by absolute file path to get saved
     * progress and duration.
     */
    public PlayHistoryCache downloadManager;



    /**
     * True while the adapter shows selection controls and the bottom bar is visible;
     * toggleEditMode is the only place that changes it.
     */
    public boolean editing;

    public RecyclerView recyclerView;
    public FinishDownloadAdapter adapter;

    public RelativeLayout editLayout;
    public TextView editText;

    public TextView selectAllView;
    public TextView deleteView;

    public String name;
    public String path;
    public PageLoadingView loadingView;

    public LinearLayout bottomBar;



    /**
     * Stays false until the first onResume, so that first resume does not schedule a second scan
     * on top of loadData.
     */
    public boolean resumed;

    /**
     * 删除对话框构造器
     */
    public DoubleChoiceDialog.Builder dialogBuilder;


    /**
     * 双选弹窗
     */
    public DoubleChoiceDialog dialog;


    /**
     * Handles no messages; it only runs the delayed refresh posted in onResume and drops that post
     * in onDestroy.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * The DirInfo is stored as a Serializable extra under "dirInfo", the key readIntentExtras
     * reads back.
     */
    public static Intent newIntent(Context context, DirInfo dirInfo) {
        Intent intent = new Intent(context, FinishDownloadActivity.class);
        intent.putExtra("dirInfo", dirInfo);
        return intent;
    }

    /**
     * Keeps four things in step: the label text and color, the adapter's edit mode and the bottom
     * bar's visibility, so the label always names the action its next tap performs.
     */
    public void toggleEditMode() {
        if (editing) {
            editing = false;
            editText.setText("删除");
            editText.setTextColor(getResources().getColor(R.color.red_ff4954));
            adapter.setEditMode(false);
            bottomBar.setVisibility(View.GONE);
        } else {
            editing = true;
            editText.setText("完成");
            editText.setTextColor(getResources().getColor(2131099691));
            adapter.setEditMode(true);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog is dismissed first, the selected rows are deleted through the adapter, and then
     * edit mode is left so the bottom bar hides again.
     */
    private void confirmDelete(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        adapter.deleteSelected();
        toggleEditMode();
    }

    /**
     * If the intent or its DirInfo is missing, a toast is shown and the activity finishes, leaving
     * name and path null.
     */
    public final void readIntentExtras() {
        Intent intent = this.getIntent();
        if (intent != null) {
            dirInfo = (DirInfo) intent.getSerializableExtra("dirInfo");
            if (dirInfo != null) {
                name = dirInfo.getName();
                path = dirInfo.getPath();
            } else {
                ToastUtil.show(this, 2131755510);
                this.finish();
            }
        } else {
            ToastUtil.show(this, 2131755510);
            this.finish();
        }
    }

    /**
     * The adapter is built once over the same files list the scan refills, so later calls only
     * notify it; building it again would also add a second spacing decoration.
     */
    public final void refreshList() {
        scanDownloadFiles();
        if (adapter == null) {
            adapter = new FinishDownloadAdapter(this, files);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(this, 8), true, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // With no files, a loading view is created if needed and set to its empty message, and the
        // edit button is disabled and hidden.
        if (files.size() == 0) {
            if (loadingView == null) {
                loadingView = new PageLoadingView(this);
                ((FrameLayout) findViewById(R.id.rl_data_root)).addView(loadingView);
            }
            loadingView.showNoContentView(true, -1, "课程下载列表为空~");
            editLayout.setEnabled(false);
            editText.setTextColor(GeneralUtils.getColors(2131099954));
            editLayout.setVisibility(View.INVISIBLE);
        } else {
            dismissLoading();
        }
    }

    /**
     * Clears files first, so every call reflects only what is on disk; a path that is not a
     * directory, or an empty directory, leaves the list empty.
     */
    public final synchronized void scanDownloadFiles() {
        files.clear();
        File download_dir = new File(path);

        if (download_dir.isDirectory()) {
            File[] contents = download_dir.listFiles();
            if (contents == null || contents.length == 0) {
                return;
            }
            downloadManager = PlayHistoryCache.getInstance(getApplicationContext());
            DownFile info;
            long lastModified;
            for (File f : contents) {
                String fileName = f.getName();
                // The match is case-sensitive, so a name ending in ".MP4" is skipped.
                if (fileName.endsWith(".mp4")) {
                    lastModified = f.lastModified();
                    String filePath = f.getAbsolutePath();
                    info = new DownFile(fileName, filePath, false);
                    info.setLastModified(lastModified);
                    info.setSize(f.length());
                    int downloadProgress;
                    // A cached entry gives its progress cast to int and its duration. With no
                    // entry, progress is -1 and duration 0. If contains is true but find returns
                    // null, progress is -1 and duration is left unset.
                    if (downloadManager.contains(filePath)) {
                        DownFile downItem = downloadManager.find(filePath);
                        if (downItem != null) {
                            downloadProgress = (int) downItem.getProgress();
                            info.setDuration(downItem.getDuration());
                        } else {

                            downloadProgress = -1;
                        }
                    } else {
                        downloadProgress = -1;
                        info.setDuration(0);
                    }
                    info.setProgress(downloadProgress);
                    // The name with every space removed, for example "Lesson 1.mp4" becomes
                    // "Lesson1.mp4".
                    info.setNameChar(fileName.replaceAll(" ", "").toCharArray());
                    files.add(info);
                }

            }
            if (files != null) {
                if (files.size() > 0) {
                    // Ascending by lastModified, so a file stamped 1000 is listed before one
                    // stamped 2000.
                    Collections.sort(files, (downFile, downFile2) -> Long.compare(downFile.getLastModified(), downFile2.getLastModified()));
                }
            }

        }
    }


    /**
     * The loading view starts spinning inside rl_data_root. The edit label is a TextView built in
     * code and placed inside btn_edit. The bottom bar stays hidden until edit mode.
     */
    public final void initViews() {
        loadingView = new PageLoadingView(this);
        loadingView.startLoading();
        FrameLayout container = (FrameLayout) findViewById(R.id.rl_data_root);
        container.addView(loadingView);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(name);
        editLayout = findViewById(R.id.btn_edit);
        editText = new TextView(this);
        editText.setText("删除");
        editText.setTextSize(16);
        editText.setTextColor(getResources().getColor(R.color.red_ff4954));
        editLayout.addView(editText);
        recyclerView = findViewById(R.id.recycler_view);
        selectAllView = findViewById(R.id.tv_select_all);
        deleteView = findViewById(R.id.tv_delete);
        bottomBar = findViewById(R.id.ll_bottom);
        bottomBar.setVisibility(View.GONE);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * 显示双选对话框
     */
    public final void showDoubleChoiceDialog(String title, String message, String positiveBtnText, String negativeBtnText, DialogInterface.OnClickListener positiveListener
            , DialogInterface.OnClickListener negativeListener) {
        // Each call replaces the stored builder and dialog with new ones.
        dialogBuilder = new DoubleChoiceDialog.Builder(this);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(positiveBtnText, positiveListener);
        dialogBuilder.setNegativeButton(negativeBtnText, negativeListener);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public int getLayoutId() {
        return 2131492941;
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    @Override
    public void initView() {
        initViews();
        setListener();
    }

    @Override
    public void loadData() {
        refreshList();
    }

    /**
     * Removes the view from its container and nulls it, so a later empty result makes refreshList
     * create a fresh one.
     */
    public final void dismissLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.rl_data_root)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                toggleEditMode();
                break;
            case R.id.tv_select_all:
                // The adapter's current state decides the action, and the label then names the
                // opposite action for the next tap.
                if (adapter.isAllSelected()) {
                    adapter.deselectAll();
                    selectAllView.setText("全部选择");
                } else {
                    adapter.selectAll();
                    selectAllView.setText("全部取消");
                }
                break;
            case R.id.tv_delete:
                // The confirm dialog opens only when at least one row is selected; otherwise a
                // toast asks for a selection.
                if (adapter.getSelectedCount() > 0) {
                    showDoubleChoiceDialog("提示", "是否删除所选课程？"
                            , "删除", "取消"
                            , (dialogInterface, i) -> {confirmDelete(dialogInterface,i);}
                            , (dialogInterface, i) -> {dismissDialog(dialogInterface,i);});
                } else {
                    ToastUtil.show(FinishDownloadActivity.this, "请选择删除课程");
                }
                break;
            default:
                break;
        }
    }


    /**
     * The negative button only closes the dialog and leaves the selection and edit mode unchanged.
     */
    public static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a refresh still pending from onResume so it cannot run on a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans 500 ms after each later resume, picking up files that changed while the screen
        // was away.
        if (resumed && handler != null) {

            handler.postDelayed(this::refreshList, 500);
        }
        resumed = true;
    }

    public final void setListener() {
        editLayout.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

    }
}
