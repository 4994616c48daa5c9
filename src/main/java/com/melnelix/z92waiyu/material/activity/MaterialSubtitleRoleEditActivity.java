/*
 * Lets the user cut a local video into subtitle lines, each with a role, begin and end time and
 * text, then upload a cover and the video and submit the script. onPageReady builds the frame
 * strip, the subtitle list and the player. Once the player is prepared, onPlayerPrepared records
 * the duration and starts frame extraction, whose frames reach the handler as message 99.
 * CustomScrollView callbacks turn timeline fractions into milliseconds, rebuild the 100 ms picker
 * grid and seek the player, while a 100 ms timer keeps playback inside playStartTime..playEndTime.
 * editMode (0 list, 1 add, 2 edit) decides which panel shows and what the right title button does.
 * The upload chain runs showCoverSelector, onActivityResult, showCoverConfirm, startUpload,
 * uploadFiles, submitElement and onUploadResult.
 */
package com.melnelix.z92waiyu.material.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseBlackStatusActivity;
import com.melnelix.z92waiyu.base.event.ActivityFinishEvent;
import com.melnelix.z92waiyu.base.event.TimbreSelectFinishEvent;
import com.melnelix.z92waiyu.base.event.TimbreUpdateEvent;
import com.melnelix.z92waiyu.base.model.UploadFileInfo;
import com.melnelix.z92waiyu.base.model.VideoEditInfo;
import com.melnelix.z92waiyu.material.adapter.ImageListAdapter2;
import com.melnelix.z92waiyu.material.model.MaterialEntity;
import com.melnelix.z92waiyu.material.model.MaterialLabelInfo;
import com.melnelix.z92waiyu.material.model.MaterialRoleInfo;
import com.melnelix.z92waiyu.material.model.MaterialSubtitleInfo;
import com.melnelix.z92waiyu.utils.AndroidMediaPlayerUtil;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.EventBusUtils;
import com.melnelix.z92waiyu.utils.ExtractFrameWorkThread;
import com.melnelix.z92waiyu.utils.FileUploadManager;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MyLocationManager;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.OkHttpUtils;
import com.melnelix.z92waiyu.view.customView.CustomScrollView;
import com.melnelix.z92waiyu.view.customView.CustomTagNewView;
import com.melnelix.z92waiyu.view.customView.PickerView;
import com.melnelix.z92waiyu.view.dialog.BaseUpLoadProgressDialog;
import com.melnelix.z92waiyu.view.dialog.CommentShowDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.dialog.MaterialRoleEdtDialog;
import com.melnelix.z92waiyu.view.popupWind.MaterialCoverSelectPopupWind;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import track.DubPageTrack;
import upload.UploadCallback;

/**
 * Every click listener set in setListener is this activity, so all taps are routed through onClick
 * by view id.
 */
@DubPageTrack
public class MaterialSubtitleRoleEditActivity extends BaseBlackStatusActivity implements View.OnClickListener {

    public TextView leftTimeText;
    /**
     * Created anew for each upload in uploadFiles and released through releaseResources.
     */
    public FileUploadManager uploadManager;
    public TextView rightTimeText;
    public TextView roleAddText;
    public View bottomContainer;
    public View roleListPanel;
    public View editSubtitleButton;
    public View deleteButton;
    public EditText subtitleEdit;
    public RecyclerView subtitleRecycler;
    public View footerView;
    public PickerView startPicker;
    public PickerView endPicker;
    public PickerView rolePicker;
    public MaterialSubtitleRcvAdapter subtitleAdapter;

    /**
     * Local path of the video being cut; it is both played and uploaded as the "video" file.
     */
    public String videoPath;
    public AndroidMediaPlayerUtil playerUtil;
    public MediaPlayer mediaPlayer;
    /**
     * Scratch folder for extracted thumbnails; onDestroy deletes it recursively.
     */
    public static final String FRAME_IMAGE_DIR = GlobalUtil.TEMP_PATH + "img/edit/";
    /**
     * Video length in milliseconds from MediaPlayer.getDuration; every fraction-to-time conversion
     * multiplies by it.
     */
    public long videoDuration;
    public ImageListAdapter2 coverAdapter;
    /**
     * Timeline position as a fraction of the video, 0 to 1; times are derived as videoDuration *
     * ratio.
     */
    public float playProgressRatio;
    public Timer progressTimer;
    public TimerTask progressTask;
    /**
     * Only set by initCoverList, so several callbacks treat a non-null value as "the frame strip
     * is ready".
     */
    public LinearLayoutManager timelineLayoutManager;
    /**
     * Set when applyPlayRange seeks; while true, onPlaybackTick ignores positions before
     * playStartTime.
     */
    public boolean seekPending;
    /**
     * Start of the selectable window in ms, taken from the timeline's startPoint; the picker grid
     * begins here.
     */
    public long selectStartTime;
    public long cutStartTime;
    /**
     * End of the selectable window in ms; the picker grid ends here.
     */
    public long cutEndTime;
    /**
     * Millisecond values on a 100 ms grid, parallel to the strings in startPicker and endPicker,
     * so a picker index maps directly to a time.
     */
    public List<Long> timePoints;
    public MaterialEntity materialEntity;
    public CustomTagNewView scrollTipView;
    public CustomTagNewView selectTipView;
    /**
     * The progress timer pauses playback once the position passes playEndTime, or falls more than
     * 2000 ms before playStartTime.
     */
    public long playStartTime;
    public long playEndTime;
    public String coverPath;
    /**
     * Current roles from the role dialog; null or empty blocks adding subtitles.
     */
    public List<MaterialRoleInfo> roleList;
    public MaterialRoleEdtDialog.Builder roleDialogBuilder;
    /**
     * Index of the subtitle at the top of the list; comparing against it stops list scrolls and
     * timeline syncs from triggering each other.
     */
    public int currentSubtitlePosition;
    /**
     * False while the video plays; it blocks list scrolling, list clicks and list-driven seeking.
     */
    public boolean timelineEnabled = true;
    /**
     * Incremented for every add attempt, so subtitle ids stay unique even when an attempt fails
     * validation.
     */
    public int subtitleIdSeed;
    /**
     * Loaded from preferences; true means the picker tip has not been shown yet.
     */
    public boolean showScrollTip;
    public boolean showSelectTip;
    public BaseUpLoadProgressDialog uploadProgressDialog;
    public MyLocationManager locationManager;
    public FrameLayout tagContainer;
    public ImageView backButton;
    public TextView backLabel;
    public TextView titleText;

    public RelativeLayout rootLayout;

    public SurfaceView videoView;
    public ImageView playButton;

    public TextView currentTimeText;
    public TextView durationText;
    public RecyclerView coverRecycler;
    public CustomScrollView timelineView;
    public TextView addSubtitleButton;
    public LinearLayout editPanel;
    public LinearLayout listPanel;
    public ImageView leftMarker;
    public ImageView rightMarker;
    public MaterialCoverSelectPopupWind coverPopup;
    /**
     * Read from the timer thread so the timer can cancel itself after onDestroy.
     */
    public boolean destroyed = false;
    public LoadingMoreDialog loadingDialog;
    /**
     * 0 = browsing the list, 1 = adding a line, 2 = editing a line; set only through setEditMode.
     */
    public int editMode;
    public LinearLayoutManager subtitleLayoutManager;
    public NestedScrollView scrollContainer;
    public TextView nextButton;

    // 0：上传失败；1：提交结果；99：抽取到一帧封面图
    public Handler handler = new Handler() {
        // Runs on the thread the Handler was created on, the UI thread here, so worker threads and
        // the timer post UI work through it.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // Upload or request failure: shows a fixed resource message and closes the
                    // progress dialog.
                    ToastUtil.showToast(2131755843);
                    setUploadProgressVisible(false);
                    break;
                case 1:
                    // obj holds the server's reply text for the submit request.
                    onUploadResult(message.obj.toString());
                    break;
                case 99:
                    // Each extracted frame arrives separately; a frame that comes before
                    // coverAdapter exists is dropped.
                    if (message.obj != null && coverAdapter != null) {
                        VideoEditInfo info = (VideoEditInfo) message.obj;
                        coverAdapter.add(info.path);
                        LogUtil.i("path:" + info.path);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_subtitle_edit;
    }


    /**
     * Passes the entity as a Parcelable extra under "materialEntity"; initData must read the same
     * key. A null context starts nothing.
     */
    public static void start(Context context, MaterialEntity materialEntity) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MaterialSubtitleRoleEditActivity.class);
        intent.putExtra("materialEntity", materialEntity);
        context.startActivity(intent);
    }


    @Override
    public void initData() {
        setStatusBarDark(false);
        materialEntity = getIntent().getParcelableExtra("materialEntity");
        if (materialEntity == null) {
            ToastUtil.showLongToast("视频数据加载失败!");
            finish();
            return;
        }
        videoPath = materialEntity.getVideoPath();
    }

    @Override
    public void initView() {
        backButton = (ImageView) findViewById(R.id.img_reaction_left);
        backLabel = (TextView) findViewById(R.id.tv_left);
        nextButton = (TextView) findViewById(R.id.tv_text_right);
        rootLayout = (RelativeLayout) findViewById(R.id.llayout_root);
        videoView = findViewById(R.id.surface_camera);
        playButton = findViewById(R.id.btn_camera_start);
        tagContainer = (FrameLayout) findViewById(R.id.fly_tag_container);
        currentTimeText = findViewById(R.id.tv_current);
        durationText = (TextView) findViewById(com.xiao.nicevideoplayer.R.id.tv_duration);
        coverRecycler = (RecyclerView) findViewById(R.id.rcv_material_image);
        timelineView = (CustomScrollView) findViewById(R.id.cs_view);
        scrollContainer = (NestedScrollView) findViewById(R.id.scroll_view);
        addSubtitleButton = (TextView) findViewById(R.id.tv_add);
        editPanel = (LinearLayout) findViewById(R.id.llayout_edit_panel);
        listPanel = (LinearLayout) findViewById(R.id.llayout_list_panel);
        leftMarker = (ImageView) findViewById(R.id.img_left);
        rightTimeText = (TextView) findViewById(R.id.tv_select_end_time);
        leftTimeText = (TextView) findViewById(R.id.tv_select_start_time);
        rightMarker = (ImageView) findViewById(R.id.img_right);
        roleAddText = (TextView) findViewById(R.id.tv_role_add);
        roleListPanel = findViewById(R.id.llayout_pick);
        subtitleEdit = (EditText) findViewById(R.id.edt_subtitle);
        subtitleRecycler = (RecyclerView) findViewById(R.id.rcv_list);
        bottomContainer = findViewById(R.id.llayout_bottom);
        // Starts visible so it has a laid-out height when adjustBottomHeight reads it;
        // onWindowFocusChanged hides it afterwards.
        bottomContainer.setVisibility(View.VISIBLE);
        editSubtitleButton = findViewById(R.id.tv_subtitle);
        deleteButton = findViewById(R.id.img_del);
        rolePicker = (PickerView) findViewById(R.id.picker_role);
        startPicker = (PickerView) findViewById(R.id.picker_start);
        endPicker = (PickerView) findViewById(R.id.picker_end);

        // All three pickers scroll but do not wrap, so index 0 and the last index are hard ends of
        // the time grid and the role list.
        rolePicker.setCanScroll(true);
        rolePicker.setCanScrollLoop(false);
        startPicker.setCanScroll(true);
        startPicker.setCanScrollLoop(false);
        endPicker.setCanScroll(true);
        endPicker.setCanScrollLoop(false);

        int screenWidth = ScreenUtils.getScreenWidth();
        FrameLayout layout = findViewById(R.id.fly_video_container);
        // Video box height is 0.56 of the content width, e.g. screen 1080 px with 46 dp = 138 px
        // at density 3 gives (1080 - 138) * 0.56 = 527 px.
        int i = (int) ((screenWidth - DensityUtil.dip2px(this, 46)) * 0.56f);
        LayoutUtils.setLayoutHeight(layout, i);
        backLabel.setText("上一步");
        backLabel.setVisibility(View.VISIBLE);
        titleText = findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
        titleText.setText("逐句添加角色/台词");
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText("上传素材");
        // Both flags default to true and are stored as false once their tip is shown, so each tip
        // appears only once.
        showScrollTip = SPUtils.getInstance().getBoolean("scrollTime", true);
        showSelectTip = SPUtils.getInstance().getBoolean("selectTime", true);
    }

    @Override
    public void initLayoutAndListener() {
        super.initLayoutAndListener();
        setListener();
    }

    @Override
    public void onPageReady() {
        initCoverList();
        initSubtitleList();
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtil.showLongToast("视频资源没找到!");
            finish();
        } else {
            initPlayer(videoPath);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_del:
                GeneralUtils.showToastDialog(this, "", "确定移除当前台词？", "取消", "确定", this::onDeleteConfirm);
                break;
            case R.id.tv_add:
                // setDraw(true, -1) begins drawing a new segment; false means no part of the
                // timeline is selected yet, so the user is asked to slide first.
                if (timelineView.setDraw(true, -1)) {
                    setEditMode(1);
                    updateScrollTip(true);
                } else {
                    ToastUtil.showToast("请先滑动选取本句的片段");
                }
                break;
            case R.id.img_reaction_left:
            case R.id.tv_left:
                showExitDialog();
                break;
            case R.id.tv_text_right:
                // In list mode the button starts the upload and needs at least one subtitle; in
                // add or edit mode it saves the editor.
                if (editMode == 0) {
                    pausePlayback();
                    if (subtitleAdapter != null && subtitleAdapter.getData() != null && !subtitleAdapter.getData().isEmpty()) {
                        showCoverSelector();
                    } else {
                        ToastUtil.showToast("请先添加台词!");
                    }
                } else if (editMode == 1) {
                    addSubtitle();
                } else if (editMode == 2) {
                    updateSubtitle();
                }
                break;
            case R.id.tv_role_add:
            case R.id.tv_role_add2:
                openRoleDialog();
                break;
            case R.id.tv_subtitle:
                editSubtitleText(subtitleEdit.getText().toString().trim());
                break;
            case R.id.tv_select_end_time:
                // Tapping the end-time label removes the right boundary and shows the left marker
                // again; the start-time case mirrors this for the other side.
                if (null != timelineLayoutManager) {
                    timelineView.removeRightBoundary();
                }
                showStartCutText(false);
                updateSelectTip(false);
                break;
            case R.id.tv_select_start_time:
                if (null != timelineLayoutManager) {
                    timelineView.removeLeftBoundary();
                }
                showEndCutText(false);
                updateSelectTip(false);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (null != data && requestCode == 200) {
                ArrayList<ImageItem> list = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (null == list || list.isEmpty()) {
                    return;
                }
                if (coverPopup != null) {
                    coverPopup.dismiss();
                }
                coverPath = list.get(0).path;
                LogUtil.i("coverPath：" + coverPath);
                showCoverConfirm();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && firstFocus) {
            firstFocus = false;
            if (footerView != null) {
                bottomContainer.post(this::adjustBottomHeight);
            }
            bottomContainer.setVisibility(View.GONE);
            setLoadingVisible(true, "载入数据中，请稍等...");
            handler.postDelayed(this::hideLoading, 4000);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setListener() {
        addSubtitleButton.setOnClickListener(MaterialSubtitleRoleEditActivity.this);
        backButton.setOnClickListener(this);
        backLabel.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        leftTimeText.setOnClickListener(this);
        rightTimeText.setOnClickListener(this);
        editSubtitleButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        roleAddText.setOnClickListener(this);
        findViewById(R.id.tv_role_add2).setOnClickListener(MaterialSubtitleRoleEditActivity.this);
        videoView.setOnTouchListener(this::onPlayerTouch);
        subtitleRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While paused, a new top item in the list seeks to its begin time, e.g. begin
                // 3000 ms in a 12000 ms video scrolls the timeline to 0.25.
                if (timelineEnabled) {
                    int firstVisibleItemPosition = subtitleLayoutManager.findFirstVisibleItemPosition();
                    if (currentSubtitlePosition != firstVisibleItemPosition) {
                        currentSubtitlePosition = firstVisibleItemPosition;
                        long begainTime = subtitleAdapter.getDataForPosition(currentSubtitlePosition).getBeginTime();
                        //跳转时间模式
                        timelineView.automaticScroll(begainTime * 1.0f / videoDuration);
                        if (null != playerUtil) {
                            playerUtil.seekTo(begainTime);
                        }
                    }
                }
            }
        });
        timelineView.setScrollListener(new CustomScrollView.OnScrollListener() {

            @Override
            public void onSelectTimeNote(float leftScale, float rightScale) {
                onBoundaryChanged(leftScale, rightScale);
            }

            // User drag: the frame strip moves by the same delta, then refreshPlayerPosition
            // pauses and seeks, and the list follows the new time.
            @Override
            public void onScroll(int maxX, int mScrollX, float scale) {
                if (timelineLayoutManager != null) {
                    coverRecycler.scrollBy(maxX - mScrollX, 0);
                    playProgressRatio = scale;
                    refreshPlayerPosition();
                    // syncListToProgress stores the new index before scrolling, so the list's
                    // onScrolled sees an unchanged position and does not seek back.
                    syncListToProgress();
                }
            }

            @Override
            public void onBoundary(float point, float startPoint, float endPoint) {
                cutStartTime = (long) (point * videoDuration);
                selectStartTime = (long) (startPoint * videoDuration);
                cutEndTime = (long) (endPoint * videoDuration);
                refreshTimePoints();
            }

            // Toggles between boundary markers and tappable time labels for each side.
            @Override
            public void onCanCut(boolean isLeft, boolean isRight) {
                showStartCutText(isLeft);
                showEndCutText(isRight);
            }

            @Override
            public void onAutoScroll(int maxX, int mScrollX, float scale) {
                if (timelineLayoutManager != null) {
                    coverRecycler.scrollBy(maxX - mScrollX, 0);
                    playProgressRatio = scale;
                    long progresstime = (long) (videoDuration * playProgressRatio);
                    currentTimeText.setText(DateUtil.secondsformatTime2(progresstime));
                }
            }

        });
    }

    /**
     * Footer height is the bottom area minus 50 dp, e.g. 600 px - 150 px = 450 px at density 3,
     * padding the end of the subtitle list.
     */
    private void adjustBottomHeight() {
        int i = bottomContainer.getHeight() - DensityUtil.dip2px(this, 50);
        LogUtil.i("设置底部高度:" + i);
        LayoutUtils.setLayoutHeight(footerView, i);
    }

    /**
     * 拖动移动
     *
     * @param strPickerView 标识
     * @param position      第几个
     */
    public final void seekToTimePoint(int strPickerView, int position) {
        if (null == timePoints || timePoints.size() <= position) {
            return;
        }
        long timePoint = timePoints.get(position);
        timelineView.manualScroll(strPickerView, (timePoint * 1.0f / videoDuration));
        showStartCutText(false);
        showEndCutText(false);
        updateScrollTip(false);
    }

    /**
     * true queues the tip once, 800 ms later; false removes a tip already on screen.
     */
    public final void updateScrollTip(boolean autoShow) {
        if (autoShow) {
            if (showScrollTip) {
                showScrollTip = false;
                handler.postDelayed(this::showScrollTipView, 800);
            }
        } else {
            if (scrollTipView != null) {
                scrollTipView.removeViewByAnim();
                scrollTipView = null;
            }
        }
    }


    /**
     * Shows either the left marker or the start-time label, never both; showing the label may
     * trigger the one-time select tip.
     */
    public final void showStartCutText(boolean isShow) {
        if (isShow) {
            leftMarker.setVisibility(View.GONE);
            leftTimeText.setVisibility(View.VISIBLE);
            updateSelectTip(true);
        } else {
            leftMarker.setVisibility(View.VISIBLE);
            leftTimeText.setVisibility(View.GONE);
        }
    }


    /**
     * Right-side counterpart of showStartCutText.
     */
    public final void showEndCutText(boolean isShow) {
        if (isShow) {
            rightMarker.setVisibility(View.GONE);
            rightTimeText.setVisibility(View.VISIBLE);
            updateSelectTip(true);
        } else {
            rightMarker.setVisibility(View.VISIBLE);
            rightTimeText.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as updateScrollTip, anchored to the left marker.
     */
    public final void updateSelectTip(boolean autoShow) {
        if (autoShow) {
            if (showSelectTip) {
                showSelectTip = false;
                leftMarker.postDelayed(this::showSelectTipView, 800);
            }
        } else {
            if (selectTipView != null) {
                selectTipView.removeViewByAnim();
                selectTipView = null;
            }
        }
    }

    /**
     * 字幕列表相关
     */
    public List<MaterialSubtitleInfo> subtitleList = new ArrayList<>();

    /**
     * Clicks are ignored during playback.
     */
    private void onSubtitleItemClick(int position) {
        if (timelineEnabled) {
            editSubtitleAt(position);
        }
    }

    /**
     * Creates a 50x100 footer view, later resized by adjustBottomHeight, and a layout manager that
     * refuses vertical scrolling while the video plays.
     */
    public final void initSubtitleList() {
        footerView = new View(this);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(50, 100));
        subtitleAdapter = new MaterialSubtitleRcvAdapter(this, subtitleList);
        subtitleAdapter.setOnItemClickListener(position -> onSubtitleItemClick(position));
        subtitleAdapter.setFoot(footerView);
        subtitleRecycler.setHasFixedSize(true);
        subtitleLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return timelineEnabled && super.canScrollVertically();
            }
        };
        subtitleRecycler.setLayoutManager(subtitleLayoutManager);
        subtitleRecycler.setAdapter(subtitleAdapter);
    }

    public boolean firstFocus = true;

    /**
     * Loads a subtitle into the editor: marks its timeline node, selects its role, fills its text
     * and enters edit mode, where updateSubtitle finds it by the timeline's current id.
     */
    public final void editSubtitleAt(int position) {
        MaterialSubtitleInfo subtitleInfo = subtitleAdapter.getDataForPosition(position);
        timelineView.modifyNode(subtitleInfo.getId());
        selectRoleById(subtitleInfo.getRoleInfo().getId());
        subtitleEdit.setText(subtitleInfo.getSubTitle());
        setEditMode(2);
    }

    /**
     * 播放器
     */
    public final void initPlayer(String paths) {
        playerUtil = new AndroidMediaPlayerUtil();
        playerUtil.create(paths, videoView);
        playerUtil.setOnMediaPrepareFinishListener(this::seekToStart);
        mediaPlayer = playerUtil.getMediaPlayer();
        startProgressTimer();
    }

    /**
     * Every 100 ms on the timer thread, reads the position and posts UI work to the handler.
     */
    public final void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // After onDestroy the timer cancels itself from its own thread.
                if (destroyed) {
                    progressTimer.cancel();
                    return;
                }
                if (playerUtil == null || !playerUtil.isPlay()) {
                    return;
                }
                long currentPosition = mediaPlayer.getCurrentPosition();
                // Example with range 5000..9000: position 9050 pauses and is clamped to 9000; 2900
                // is below 5000 - 2000 and is clamped to 5000; 4000 is still passed through.
                if (currentPosition >= playEndTime ||
                        currentPosition < playStartTime - 2000) {
                    mediaPlayer.pause();
                    handler.post(() -> clampAndApplyTick(currentPosition));
                    return;
                }
                handler.post(() -> applyTick(currentPosition));
            }

            private void applyTick(long position) {
                onPlaybackTick(position);
            }

            // After an automatic stop, restores the same controls that pausePlayback unlocks.
            private void clampAndApplyTick(long position) {
                long tick = position;
                if (tick > playEndTime) {
                    tick = playEndTime;
                } else if (tick < playStartTime) {
                    tick = playStartTime;
                }
                applyTick(tick);
                timelineView.setCanTouch(true);
                playButton.setVisibility(View.VISIBLE);
                addSubtitleButton.setEnabled(true);
                timelineEnabled = true;
            }
        };
        // No initial delay, 100 ms period.
        progressTimer.schedule(progressTask, 0, 100);
    }

    private void onDeleteConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteCurrentSubtitle();
    }

    /**
     * Toggles play on finger down only; returning false leaves the touch unconsumed.
     */
    private boolean onPlayerTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && null != playerUtil && null != mediaPlayer) {
            setPlaying(!mediaPlayer.isPlaying());
        }
        return false;
    }

    /**
     * The play button is shown even when nothing was playing.
     */
    public final void pausePlayback() {
        if (null != playerUtil
                && playerUtil.getMediaPlayer() != null
                && playerUtil.isPlay()) {
            playerUtil.pause();
            timelineView.setCanTouch(true);
            addSubtitleButton.setEnabled(true);
            timelineEnabled = true;
        }
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * The play button is updated before the early returns, so it matches the request even when the
     * player is already in that state.
     */
    public final void setPlaying(boolean isPlaying) {
        if (null == playerUtil || null == mediaPlayer) {
            return;
        }
        if (isPlaying) {
            playButton.setVisibility(View.GONE);
            if (mediaPlayer.isPlaying()) {
                return;
            }
            // Seeks to the chosen start before playback begins, then locks timeline, add button
            // and list until pause.
            applyPlayRange();
            mediaPlayer.start();

            timelineView.setCanTouch(false);
            addSubtitleButton.setEnabled(false);
            timelineEnabled = false;
        } else {
            playButton.setVisibility(View.VISIBLE);
            if (!mediaPlayer.isPlaying()) {
                return;
            }
            mediaPlayer.pause();
            timelineView.setCanTouch(true);
            addSubtitleButton.setEnabled(true);
            timelineEnabled = true;
        }
    }

    /**
     * Reads duration and starts frame extraction, then seeks to 10 ms.
     */
    private void seekToStart() {
        onPlayerPrepared();
        playerUtil.seekTo(10);
    }

    /**
     * Stores the flag first, so the tip never returns even if this screen closes early.
     */
    private void showSelectTipView() {
        SPUtils.getInstance().put("selectTime", false);
        selectTipView = new CustomTagNewView(this, tagContainer, leftMarker, "拖动进度条，点选取可定位本句起止时间");
        selectTipView.setColors(R.drawable.base_rect_blue_angle_4, com.tencent.qcloud.tuicore.R.color.mainBlue);
        selectTipView.setPermanent(true);
        selectTipView.setMarginLeft(10);
        selectTipView.setLayoutGravity(Gravity.RIGHT);
        selectTipView.setTopTag(true);
        selectTipView.setTargetMarginLeft(20);
        selectTipView.setTargetViewWidth(DensityUtil.dip2px(this, 40));
        selectTipView.init();
    }

    private void showScrollTipView() {
        SPUtils.getInstance().put("scrollTime", false);
        scrollTipView = new CustomTagNewView(this, tagContainer, startPicker, "上下滚动微调开始时间或结束时间");
        scrollTipView.setColors(R.drawable.base_rect_blue_angle_4, com.tencent.qcloud.tuicore.R.color.mainBlue);
        scrollTipView.setPermanent(true);
        scrollTipView.setMarginLeft(37);
        scrollTipView.setTargetViewWidth(DensityUtil.dip2px(this, 79));
        scrollTipView.setTargetMarginLeft(56);
        scrollTipView.init();
    }


    /**
     * Falls back to the first role when the id is not found.
     */
    public final void selectRoleById(int roleId) {
        if (roleList == null || roleList.isEmpty()) {
            return;
        }
        int index = 0;
        for (int i = 0; i < roleList.size(); i++) {
            int id = roleList.get(i).getId();
            if (roleId == id) {
                index = i;
                break;
            }
        }
        rolePicker.setSelected(index);
    }


    /**
     * 开始时间选择后回调
     */
    private void onStartPickerSelect(View view, String selectedText, int selectedId) {
        seekToTimePoint(0, selectedId);
    }


    /**
     * 结束时间选择后回调
     */
    private void onEndPickerSelect(View view, String selectedText, int selectedId) {
        seekToTimePoint(1, selectedId);
    }

    /**
     * Created once and reused, so roles and timbres chosen earlier stay in the dialog; its result
     * goes to setRoles.
     */
    public final void openRoleDialog() {
        if (null == roleDialogBuilder) {
            roleDialogBuilder = MaterialRoleEdtDialog.newInstance(this, roleAddText);
            roleDialogBuilder.setOnSelectResult(list -> onRoleSelected(list));
        }
        roleDialogBuilder.show();
    }

    private void onRoleSelected(List<MaterialRoleInfo> list) {
        setRoles(list);
    }

    /**
     * 添加台词
     */

    public final void addSubtitle() {
        subtitleIdSeed++;
        MaterialSubtitleInfo subtitleInfo = buildSubtitleInfo(subtitleIdSeed);
        if (subtitleInfo == null) {
            return;
        }
        //重新排序
        List<MaterialSubtitleInfo> list = subtitleAdapter.getData();
        list.add(subtitleInfo);
        // Order by begin time is required: findSubtitleIndex scans assuming ascending begin times.
        Collections.sort(list, (o1, o2) -> compareBeginTime(o1, o2));
        refreshSubtitleRoles(subtitleIdSeed);
        //设置模式
        setEditMode(0);
        //显示编辑提示
        if (!SPUtils.getInstance().getBoolean("isHasShowModifySubtitleTip", false)) {
            SPUtils.getInstance().put("isHasShowModifySubtitleTip", true);
            if (handler != null) {
                handler.postDelayed(this::showEditTip, 500);
            }
        }
    }

    private static int compareBeginTime(MaterialSubtitleInfo o1, MaterialSubtitleInfo o2) {
        return (int) (o1.getBeginTime() - o2.getBeginTime());
    }


    private void showEditTip() {
        GeneralUtils.showSingleDialog(this, "温馨提示", "点击底部字幕列表中的字幕可以修改字幕哟!");
    }

    /**
     * Needs a non-empty roleList; callers reach it only after buildSubtitleInfo has checked this.
     */
    public final void refreshSubtitleRoles(int newItemId) {
        List<MaterialSubtitleInfo> list = subtitleAdapter.getData();
        int newItemIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            MaterialSubtitleInfo item = list.get(i);
            if (item == null) {
                continue;
            }
            // Remembers where the new or edited item landed after sorting so the list can scroll
            // to it.
            if (item.getId() == newItemId) {
                //列表自动拉动
                newItemIndex = i;
            }
            boolean hasMatch = false;
            for (MaterialRoleInfo role : roleList) {
                // Each subtitle gets a fresh copy of its role, so role edits made in the dialog
                // show up.
                if (role.getId() == item.getRoleInfo().getId()) {
                    //替换角色
                    item.setRoleInfo(role.copyInfo());
                    hasMatch = true;
                    break;
                }
            }
            if (!hasMatch) {
                // Role deleted: the item keeps its old id, but tempId points at the first role and
                // detach is set; submitElement matches on tempId, so the line is sent under that
                // role.
                MaterialRoleInfo roleInfo = item.getRoleInfo();
                //重置为第一个
                roleInfo.setTempId(roleList.get(0).getId());
                roleInfo.setRoleName(roleList.get(0).getRoleName());
                roleInfo.setDetach(true);
            }
        }
        subtitleAdapter.notifyDataSetChanged();
        // Position is stored right after scrolling, then drawing on the timeline ends with this
        // item's id.
        subtitleLayoutManager.scrollToPositionWithOffset(newItemIndex, 0);
        currentSubtitlePosition = newItemIndex;
        timelineView.setDraw(false, newItemId);
    }

    /**
     * Returns null with a centred toast when there are no roles or no text; times come from the
     * picker indices into timePoints, and the role is copied.
     */
    public final MaterialSubtitleInfo buildSubtitleInfo(int id) {
        if (roleList == null || roleList.isEmpty()) {
            ToastUtil.showToastCenter("请添加角色!");
            return null;
        }

        String text = subtitleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showToastCenter("请填写角色台词!");
            return null;
        }
        //开始时间
        int position = startPicker.getSelectedIndex();
        Long beginTime = timePoints.get(position);
        String beginTimeText = startPicker.getSelectedText();
        // 结束时间
        position = endPicker.getSelectedIndex();
        Long endTime = timePoints.get(position);
        String endTimeText = endPicker.getSelectedText();
        //角色
        position = rolePicker.getSelectedIndex();
        MaterialRoleInfo info = roleList.get(position);

        return new MaterialSubtitleInfo(id, beginTime, beginTimeText, endTime, endTimeText, info.copyInfo(), text);
    }

    /**
     * Mode 0 resets the play range to the whole video and shows the bottom area only when
     * subtitles exist; modes 1 and 2 open the editor at the top, and only mode 1 clears the text.
     */
    public final void setEditMode(int mode) {
        editMode = mode;
        switch (mode) {
            case 1:
                titleText.setText("添加台词");
                nextButton.setText("完成");
                listPanel.setVisibility(View.GONE);
                editPanel.setVisibility(View.VISIBLE);
                subtitleEdit.setText("");
                scrollContainer.scrollTo(0, 0);
                break;
            case 2:
                titleText.setText("编辑台词");
                nextButton.setText("完成");
                listPanel.setVisibility(View.GONE);
                editPanel.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                scrollContainer.scrollTo(0, 0);
                break;
            case 0:
                titleText.setText("逐句添加角色/台词");
                nextButton.setText("上传素材");
                listPanel.setVisibility(View.VISIBLE);
                editPanel.setVisibility(View.GONE);
                playStartTime = 0;
                playEndTime = videoDuration;
                showStartCutText(false);
                showEndCutText(false);
                if (subtitleList != null && !subtitleList.isEmpty()) {
                    bottomContainer.setVisibility(View.VISIBLE);
                } else {
                    bottomContainer.setVisibility(View.GONE);
                }
                deleteButton.setVisibility(View.GONE);
                break;
        }
    }



    /**
     * Choosing submit runs onPublishConfirm, which starts the upload.
     */
    public final void showCoverConfirm() {
        GeneralUtils.showToastDialog(this, "", "编辑完成，请再次检查确认每句角色和时间，提交后不可修改！", "我再看看", "提交", this::onPublishConfirm, false);
    }

    /**
     * Offers the extracted frames as cover choices; a picture picked through ImagePicker arrives
     * later in onActivityResult.
     */
    public final void showCoverSelector() {
        coverPopup = new MaterialCoverSelectPopupWind(this, coverAdapter.getData());
        coverPopup.show(coverRecycler);
    }


    /**
     * Uses the timeline's current node id; -1 means no segment is active.
     */
    public final void deleteCurrentSubtitle() {
        int currId = timelineView.getCurrId();
        if (currId == -1) {
            ToastUtil.showToast("移除失败!");
            return;
        }
        int modifyIndex = -1;
        List<MaterialSubtitleInfo> list = subtitleAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == currId) {
                modifyIndex = i;
                break;
            }
        }
        if (modifyIndex == -1) {
            ToastUtil.showToast("修改失败!");
            return;
        }
        subtitleAdapter.removeData(modifyIndex);
        timelineView.finishDraw();
        setEditMode(0);
    }

    /**
     * Keeps the subtitle's id, replaces it at its old index, re-sorts and rebinds roles, like
     * addSubtitle.
     */
    public final void updateSubtitle() {
        int currId = timelineView.getCurrId();
        if (currId == -1) {
            ToastUtil.showToast("修改失败!");
            return;
        }
        int modifyIndex = -1;
        List<MaterialSubtitleInfo> list = subtitleAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == currId) {
                modifyIndex = i;
                break;
            }
        }
        if (modifyIndex == -1) {
            ToastUtil.showToast("修改失败!");
            return;
        }
        MaterialSubtitleInfo subtitleInfo = buildSubtitleInfo(currId);
        if (subtitleInfo == null) {
            return;
        }
        list.set(modifyIndex, subtitleInfo);
        Collections.sort(list, (o1, o2) -> compareBeginTime(o1, o2));
        refreshSubtitleRoles(currId);
        setEditMode(0);
    }

    /**
     * Edits the text in a dialog seeded with the current text; the keyboard opens 200 ms after
     * showing, and without a window nothing is shown.
     */
    public final void editSubtitleText(String desc) {
        CommentShowDialog.Builder builder = new CommentShowDialog.Builder(this);
        builder.setCanEmpty(true);
        builder.setBtnText("完成");
        builder.setReplay("编辑", "台词");
        builder.setReplyHintText(subtitleEdit.getHint().toString());
        builder.setOnClickListener((commentDialog, text) -> setSubtitleFromDialog(commentDialog, text));
        Dialog dialog = builder.Create();
        builder.setFilters(300);
        builder.setText(desc);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        dialog.show();
        handler.postDelayed(builder::openInputMethod, 200);
    }

    /**
     * Writes the dialog text back into the inline editor; saving still needs the title button.
     */
    private void setSubtitleFromDialog(CommentShowDialog dialog, String text) {
        dialog.dismiss();
        subtitleEdit.setText(text);
    }



    /**
     * Horizontal frame strip; creating timelineLayoutManager here is what unlocks the guarded
     * timeline callbacks.
     */
    public final void initCoverList() {
        coverAdapter = new ImageListAdapter2(this, new ArrayList<>());
        coverRecycler.setHasFixedSize(true);
        timelineLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        coverRecycler.setLayoutManager(timelineLayoutManager);
        coverRecycler.setAdapter(coverAdapter);

    }

    /**
     * One frame per started 3000 ms, e.g. 10000 ms gives 3 full steps plus a 1000 ms remainder, so
     * 4 frames; the worker posts each frame to the handler.
     */
    public final void extractFrames(long time) {
        File file = new File(FRAME_IMAGE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        long totalMillis = time;
        int number = (int) (totalMillis / 3000);
        if (totalMillis % 3000 > 0) {
            number++;
        }
        new ExtractFrameWorkThread(320, 600, handler, videoPath, FRAME_IMAGE_DIR, 0, totalMillis, number).start();
        final int frameCount = number;
        // The strip width is set 1500 ms later, after frame extraction has begun.
        handler.postDelayed(() -> updateTimelineWidth(frameCount), 1500);
    }

    /**
     * Width = frames * 89 + content width, e.g. 4 frames on a 1080 px screen with 46 dp = 138 px:
     * 356 + 942 = 1298 px; touch is enabled only from here.
     */
    private void updateTimelineWidth(int number) {
        coverRecycler.scrollBy(0, 0);
        int screenWidth = ScreenUtils.getScreenWidth();
        int width = number * 89 + (screenWidth - DensityUtil.dip2px(this, 46));
        ViewGroup.LayoutParams params = timelineView.getLayoutParams();
        params.width = width;
        timelineView.setLayoutParams(params);
        timelineView.setCanTouch(true);
    }

    /**
     * Skipped while a segment is being drawn; otherwise scrolls the list to the subtitle at the
     * current time.
     */
    public final void syncListToProgress() {
        if (timelineView.isDraw()) {
            return;
        }
        long currentProgress = (long) (videoDuration * playProgressRatio);
        int index = findSubtitleIndex(currentProgress);
        if (index == -1 || index == currentSubtitlePosition) {
            return;
        }
        this.currentSubtitlePosition = index;
        // 使用 LinearLayoutManager 滚动到指定位置
        subtitleLayoutManager.scrollToPositionWithOffset(index, 0);
    }

    /**
     * Checks the middle item, then scans only the half the time falls in, returning the first item
     * that contains the time or starts after it.
     */
    public final int findSubtitleIndex(long time) {
        int size = subtitleList.size();
        if (size == 0) {
            return -1;
        }
        // A single subtitle is returned for any time.
        if (size == 1) {
            return 0;
        }
        int targetIndex = size / 2;
        //如果时间在中间
        if (subtitleList.get(targetIndex).getBeginTime() <= time && time <= subtitleList.get(targetIndex).getEndTime()) {
            return targetIndex;
        }
        //如果时间在targetIndex之前
        if (time < subtitleList.get(targetIndex).getBeginTime()) {
            // Example with [0-2000], [3000-5000], [6000-8000]: time 2500 is before the middle
            // item's 3000, item 0 does not match and the scan stops before index 1, giving -1.
            for (int i = 0; i < targetIndex; i++) {
                long begintime = subtitleList.get(i).getBeginTime();
                long endTime = subtitleList.get(i).getEndTime();
                if (time < begintime) {
                    return i;
                }
                if (begintime <= time && time <= endTime) {
                    return i;
                }
            }
            return -1;
        }
        // Same list, time 5500: item 1 does not contain it, item 2 starts after it, so 2 is
        // returned.
        for (int i = targetIndex; i < size; i++) {
            long begintime = subtitleList.get(i).getBeginTime();
            long endTime = subtitleList.get(i).getEndTime();
            if (time < begintime) {
                return i;
            }
            if (begintime <= time && time <= endTime) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Any drag pauses playback first, then updates the label and seeks.
     */
    public final void refreshPlayerPosition() {
        setPlaying(false);
        //刷新时间位置
        long currentProgress = (long) (videoDuration * playProgressRatio);
        long videoProgress = currentProgress;

        currentTimeText.setText(DateUtil.secondsformatTime2(videoProgress));

        if (null != playerUtil) {
            playerUtil.seekTo(videoProgress);
        }
    }

    /**
     * -1 means that side did not move; each side is rounded to 100 ms and its picker moved by the
     * step difference, e.g. 0.2337 of 20000 ms is 4674, rounded to 4700; from 4500 that is 2 steps
     * forward.
     */
    public final void onBoundaryChanged(float startLeftPoint, float endLeftPoint) {
        if (timePoints == null) return;
        if (startLeftPoint != -1) {
            int position = startPicker.getSelectedIndex();
            long time = timePoints.get(position);
            long seconds = Math.round(startLeftPoint * videoDuration / 100.0f) * 100;
            if (seconds != time) {
                int range = (int) ((seconds - time) / 100);
                startPicker.setSelected(position + range);
                showStartCutText(false);
                showEndCutText(false);
            }
        }
        if (endLeftPoint != -1) {
            int position = endPicker.getSelectedIndex();
            long time = timePoints.get(position);
            long seconds = Math.round(endLeftPoint * videoDuration / 100.0f) * 100;
            if (seconds != time) {
                int range = (int) ((seconds - time) / 100);
                endPicker.setSelected(position + range);
                showStartCutText(false);
                showEndCutText(false);
            }
        }
    }

    /**
     * Acts only while a segment is drawn: playback starts at the start picker's time, or the left
     * edge if its index is invalid, and ends at the right edge.
     */
    public final void applyPlayRange() {
        if (null == timelineLayoutManager) {
            return;
        }
        if (!timelineView.isDraw()) {
            return;
        }
        long firstVisiblePosition = (long) (timelineView.getLeftScale() * videoDuration);
        long lastVisiblePosition = (long) (timelineView.getRightScale() * videoDuration);
        
        long seekTo = firstVisiblePosition;
        int index = startPicker.getSelectedIndex();
        if (null != timePoints && index != -1 && index < timePoints.size()) {
            seekTo = timePoints.get(index);
        }
        if (null != playerUtil) {
            // Set before seeking so ticks still showing the old position do not move the timeline.
            seekPending = true;
            playerUtil.seekTo(seekTo);
        }
        LogUtil.i("left:" + seekTo);
        playStartTime = seekTo;
        playEndTime = lastVisiblePosition;
    }

    /**
     * Rebuilds both pickers as a 100 ms grid from selectStartTime to cutEndTime, e.g. 1234 and
     * 2050 round to 1200 and 2100, giving 10 entries.
     */
    public final void refreshTimePoints() {
        if (timePoints == null) {
            timePoints = new ArrayList<>();
        } else {
            timePoints.clear();
        }
        List<String> stringList = new ArrayList<>();
        long posffest = 100;
        long startTime = Math.round((selectStartTime * 1.0f) / posffest) * posffest;
        long endTime = Math.round((cutEndTime * 1.0f) / posffest) * posffest;
        int i = 0;
        int startIndex = 0;
        int endIndex = 0;
        long startPosition = Math.round((timelineView.getLeftScale() * videoDuration) / posffest) * posffest;
        long endPosition = Math.round((timelineView.getRightScale() * videoDuration) / posffest) * posffest;
        while (startTime <= endTime) {
            timePoints.add(startTime);
            stringList.add(DateUtil.secondsformatTime2(startTime));
            // Indexes of the current left and right edges; because of the else-if an end equal to
            // the start is not recorded.
            if (startTime == startPosition) {
                startIndex = i;
            } else if (startTime == endPosition) {
                endIndex = i;
            }
            startTime += posffest;
            i++;
        }

        startPicker.setDataList(stringList);
        startPicker.setSelected(startIndex);
        try {
            // Each picker gets its own list copy; an end index of 0 falls back to the last entry.
            List<String> cloneList = GeneralUtils.deepCopy(stringList);
            if (endIndex == 0) {
                endIndex = cloneList.size() - 1;
            }
            endPicker.setDataList(cloneList);
            endPicker.setSelected(endIndex);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Listeners are set again on every rebuild.
        startPicker.setOnSelectListener2(this::onStartPickerSelect);
        endPicker.setOnSelectListener2(this::onEndPickerSelect);
    }

    /**
     * 释放定位与上传管理，可选取消全部网络请求
     */
    public final void releaseResources(boolean removeRequests) {
        if (locationManager != null) {
            locationManager.onDestroy();
            locationManager = null;
        }
        if (uploadManager != null) {
            uploadManager.release();
            uploadManager = null;
        }
        if (removeRequests) {
            OkHttpUtils.getInstance().cancelAllTask();
        }
    }

    /**
     * Clears leftovers from an earlier attempt, shows progress, then asks the location manager
     * which upload mode to use before uploading.
     */
    public final void startUpload() {
        releaseResources(false);
        setUploadProgressVisible(true);
        locationManager = new MyLocationManager(this, true, this::onUploadTypeChecked);
        locationManager.checkUploadType();
    }

    /**
     * Sends two files named "cover" and "video"; submitElement finds their URLs by these names,
     * and the list-form onSuccess starts the submit.
     */
    public final void uploadFiles(final String coverPath, boolean speed) {
        List<UploadFileInfo> list = new ArrayList<>();
        UploadFileInfo coverInfo = new UploadFileInfo();
        coverInfo.setFileName("cover");
        coverInfo.setFilePath(coverPath);
        list.add(coverInfo);
        UploadFileInfo videoInfo = new UploadFileInfo();
        videoInfo.setFileName("video");
        videoInfo.setFilePath(videoPath);
        list.add(videoInfo);

        (uploadManager = new FileUploadManager(list, new UploadCallback() {
            @Override
            public void onFail() {
                ToastUtil.showToast("文件上传失败!");
                setUploadProgressVisible(false);
            }

            @Override
            public void onSuccess(String path, String url) {
            }

            @Override
            public void onProgress(int progress, long currentSize, long totalSize) {
                setUploadProgress(progress);
            }

            @Override
            public void onSuccess(List<UploadFileInfo> list) {
                submitElement(list);
            }
        })).setSpeedUp(speed);
        uploadManager.upload();
    }


    /**
     * No-op until the progress dialog exists.
     */
    public final void setUploadProgress(int progress) {
        if (uploadProgressDialog != null) {
            uploadProgressDialog.setProgress(progress);
        }
    }

    /**
     * Timbre changes made on other screens are forwarded to the open role dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(TimbreUpdateEvent event) {
        if (roleDialogBuilder != null) {
            roleDialogBuilder.updateTimbreInfo(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSelectEvent(TimbreSelectFinishEvent event) {
        if (roleDialogBuilder != null) {
            roleDialogBuilder.show();
        }
    }


    /**
     * Builds the create request: labels split by whether they have an id, and per role its timbres
     * and subtitles, matched by role id or by tempId for detached ones. The reply comes back as
     * handler message 1.
     */
    public final void submitElement(List<UploadFileInfo> list) {
        try {
            ApiResponse json = new ApiResponse();
            json.put("currentTime", GlobalUtil.getCurrentTime());
            json.put("token", SettingUtil.getUserToken());
            json.put("elementName", materialEntity.getElementName());
            if (!TextUtils.isEmpty(materialEntity.getElementDesc())) {
                json.put("elementDesc", materialEntity.getElementDesc());
            }
            json.put("languageId", materialEntity.getLanguageId());
            for (UploadFileInfo info : list) {
                if ("cover".equals(info.getFileName())) {
                    json.put("coverPath", info.getAccessUrl());
                } else if ("video".equals(info.getFileName())) {
                    json.put("videoPath", info.getAccessUrl());
                }
            }
            if (materialEntity.getInfoList() != null) {
                List<String> labelIdLists = new ArrayList<>();
                List<String> labelNameLists = new ArrayList<>();
                for (MaterialLabelInfo labelInfo : materialEntity.getInfoList()) {
                    if (TextUtils.isEmpty(labelInfo.getLabelId())) {
                        labelNameLists.add(labelInfo.getLabelName());
                    } else {
                        labelIdLists.add(labelInfo.getLabelId());
                    }
                }
                json.put("labelIds", labelIdLists);
                json.put("labelNames", labelNameLists);
            }

            List<Map<String, Object>> ruleLists = new ArrayList<>();
            for (MaterialRoleInfo roleInfo : roleList) {
                Map<String, Object> ruleInfo = new HashMap<>();
                ruleInfo.put("ruleName", roleInfo.getRoleName());
                ruleInfo.put("sex", roleInfo.getRoleSex());
                List<Map<String, Object>> elementList = new ArrayList<>();
                for (MaterialRoleInfo.TimberInfo timberInfo : roleInfo.getTimberList()) {
                    Map<String, Object> timberMap = new HashMap<>();
                    timberMap.put("timberId", timberInfo.getTimberId());
                    timberMap.put("bedeckId", timberInfo.getBedeckId());
                    elementList.add(timberMap);
                }
                ruleInfo.put("timbers", elementList);
                List<Map<String, Object>> subTitles = new ArrayList<>();
                for (MaterialSubtitleInfo subTitle : subtitleAdapter.getData()) {
                    // Field keys are c for text, b for begin and e for end, in milliseconds.
                    if (subTitle.getRoleInfo().getId() == roleInfo.getId()) {
                        Map<String, Object> subTitleMap = new HashMap<>();
                        subTitleMap.put("c", subTitle.getSubTitle());
                        subTitleMap.put("b", subTitle.getBeginTime());
                        subTitleMap.put("e", subTitle.getEndTime());
                        subTitles.add(subTitleMap);
                    } else if (roleInfo.getId() == subTitle.getRoleInfo().getTempId()) {
                        Map<String, Object> subTitleMap = new HashMap<>();
                        subTitleMap.put("c", subTitle.getSubTitle());
                        subTitleMap.put("b", subTitle.getBeginTime());
                        subTitleMap.put("e", subTitle.getEndTime());
                        subTitles.add(subTitleMap);
                    }
                }
                ruleInfo.put("subTitles", subTitles);
                ruleLists.add(ruleInfo);
            }
            json.putRuleList(ruleLists);

            String data = json.toJsonString();
            HttpUtil.sendPostEncode(data, "https://api.dubbing.example/api/app/element/elementCreate", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            setUploadProgressVisible(false);
        }
    }

    /**
     * Success needs both an ok status and code 1; then an ActivityFinishEvent is broadcast and the
     * dialog button finishes this screen.
     */
    public final void onUploadResult(String json) {
        setUploadProgressVisible(false);
        ApiResponse response = new ApiResponse(json);
        if (ApiResponse.SUCCESS.equals(response.getStatus())) {
            int result = response.getValue("code", 0);
            if (result == 1) {
                EventBusUtils.sendEvent(new ActivityFinishEvent(1));
                GeneralUtils.showSingleDialog(this, "素材上传成功！审核时间约1-2个工作日，请等待通知。",
                        "我知道了", false, (dialog, which) -> onUploadSuccessConfirm(dialog, which));
            } else {
                ToastUtil.showLongToast("很遗憾，素材上传失败了，请稍后重试!");
            }
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    private void onUploadSuccessConfirm(DialogInterface dialogInterface, int index) {
        dialogInterface.dismiss();
        finish();
    }

    /**
     * An existing dialog is dismissed and shown again; progress restarts at 0 either way.
     */
    public final void setUploadProgressVisible(boolean isShow) {
        if (isShow) {
            if (uploadProgressDialog == null) {
                uploadProgressDialog = BaseUpLoadProgressDialog.getInstance(false, "素材上传中");
                uploadProgressDialog.setCloseListener(progress -> onUploadCancelled(progress));
                uploadProgressDialog.show(getSupportFragmentManager(), "materialUpLoad");
            } else {
                uploadProgressDialog.dismissAllowingStateLoss();
                uploadProgressDialog.show(getSupportFragmentManager(), "materialUpLoad");
            }
            setUploadProgress(0);
        } else {
            if (uploadProgressDialog != null) {
                uploadProgressDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Closing the progress dialog cancels uploads and all pending requests.
     */
    private void onUploadCancelled(int progress) {
        releaseResources(true);
    }

    /**
     * A show request does nothing while finishing. A hide request before the dialog exists is ignored.
     */
    public final void setLoadingVisible(boolean isShow, String title) {
        if (isShow && isFinishing()) {
            return;
        }
        if (!isShow && loadingDialog == null) {
            return;
        }
        // Created lazily with a default title that a non-empty title replaces.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, R.style.DialogTheme4);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (isShow) {
            if (!TextUtils.isEmpty(title)) {
                loadingDialog.setTitle(title);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    private void hideLoading() {
        setLoadingVisible(false, null);
    }

    /**
     * A null list is stored but leaves the UI as is; otherwise labels read name plus 女 for sex 0,
     * 男 for anything else, and the first role is selected.
     */
    public final void setRoles(List<MaterialRoleInfo> list) {
        this.roleList = list;
        if (list == null) {
            return;
        }
        if (list.isEmpty()) {
            roleAddText.setVisibility(View.VISIBLE);
            roleListPanel.setVisibility(View.GONE);
        } else {
            roleAddText.setVisibility(View.GONE);
            roleListPanel.setVisibility(View.VISIBLE);
            List<String> roleNameList = new ArrayList<>();
            for (MaterialRoleInfo info : list) {
                roleNameList.add(info.getRoleName() + "（" + (info.getRoleSex() == 0 ? "女" : "男") + "）");
            }
            rolePicker.setDataList(roleNameList);
            rolePicker.setSelected(0);
        }
    }

    private void onLeaveConfirm(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        finish();
    }

    private void onPublishConfirm(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        startUpload();
    }


    /**
     * While a seek is pending, ticks before playStartTime are dropped; afterwards every tick moves
     * the timeline and the list.
     */
    public final void onPlaybackTick(long currentPosition) {
        if (seekPending) {
            if (currentPosition >= playStartTime) {
                seekPending = false;
                timelineView.automaticScroll(currentPosition * 1.0f / videoDuration);
            }
        } else {
            timelineView.automaticScroll(currentPosition * 1.0f / videoDuration);
            syncListToProgress();
        }
    }

    /**
     * Duration also becomes playEndTime, so playback is bounded by the full video until a range is
     * chosen.
     */
    public final void onPlayerPrepared() {
        videoDuration = playEndTime = mediaPlayer.getDuration();
        currentTimeText.setText(DateUtil.secondsformatTime2(0));
        durationText.setText(DateUtil.secondsformatTime2(videoDuration));
        extractFrames(videoDuration);
    }

    /**
     * One of the buttons runs onLeaveConfirm, which finishes without saving.
     */
    public final void showExitDialog() {
        GeneralUtils.showToastDialog(this, "", "退出制作会清除已编辑的内容！", "清除并退出", "继续制作", true, (dialog, i) -> onLeaveConfirm(dialog, i));
    }


    @Override
    public void onBackPressed() {
        showExitDialog();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        setLoadingVisible(false, null);
        destroyed = true;
        releaseResources(false);
        startPicker.onDestroy();
        endPicker.onDestroy();
        rolePicker.onDestroy();
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (locationManager != null) {
            locationManager.onDestroy();
        }
        releasePlayer();
        FileUtil.deleteDirs(FRAME_IMAGE_DIR);
    }


    /**
     * Stops and drops the player only if it holds a MediaPlayer.
     */
    public final void releasePlayer() {
        if (null != playerUtil && null != playerUtil.getMediaPlayer()) {
            playerUtil.stop();
            playerUtil = null;
        }
    }



    /**
     * Location check result: speedUp selects the upload mode for the saved coverPath.
     */
    private void onUploadTypeChecked(boolean speedUp) {
        uploadFiles(coverPath, speedUp);
    }


}
