/*
 * Runs one dubbing session. The launch bundle and the first window focus decide whether to resume
 * a saved draft, let the user pick one, or ask the server for dub data. Server replies come back
 * through the shared handler by message code: 3 video info, 6 subtitles, 7 points check, 5
 * translation, 4 report. The video-info reply starts two parallel downloads and parses subtitles
 * and role rules, while the background music is decoded to PCM on a pool thread. tryStartPlayback
 * waits for the video file, the decoded PCM and a chosen dub mode, then mixes already recorded
 * numbered PCM segments into bgm_copy.pcm and creates the player. Finishing encodes that PCM to
 * AAC and opens DubResultActivity, and onDestroy deletes the video's working folder under
 * DUB_FILE_PATH.
 */
package com.melnelix.z92waiyu.show.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bluesky.ffmpegapi.FFmpegApiUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnelix.z92waiyu.base.BaseActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.DubFinishEvent;
import com.melnelix.z92waiyu.base.event.NewDiySubTitleEvent;
import com.melnelix.z92waiyu.base.event.UpdateDubBgmState;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.show.model.DraftsBoxCombineEntity;
import com.melnelix.z92waiyu.show.model.DraftsBoxEntity;
import com.melnelix.z92waiyu.show.model.DubDetailEntity;
import com.melnelix.z92waiyu.show.model.DubEntity;
import com.melnelix.z92waiyu.show.model.FansOrFollowEntity;
import com.melnelix.z92waiyu.utils.AudioManager;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.DubMixTimeUtil;
import com.melnelix.z92waiyu.utils.DubbingPlayerUtil;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalName;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MediaCodecUtils;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ThreadManager;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.customView.CoherentDubCustomView;
import com.melnelix.z92waiyu.view.customView.CtrListView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.DubExitDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.popupWind.DubDraftBoxSelectPopupWind;
import com.melnelix.z92waiyu.view.popupWind.DubReportPopupWind;
import com.melnelix.z92waiyu.view.popupWind.DubSubTitleSelectPopupWind;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.TranslateResultPopupWind;

import adapter.DubAdapter;

import logging.AppLogger;
import logging.ErrorMessageBuilder;

import dao.DraftDao;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.ThreadMode;

import track.DubPageTrack;

import api.ApiResponse;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The code also branches on dubType values beyond the three named in the field comment. 3 and 4
 * join a sponsor's dub, using the sponsor's music, rules matched by ruleId and a join cache
 * instead of a draft box. 5 and 6 resume a combine or a normal draft. 7 is a competition entry
 * with no draft. 8 joins through joinToSimple without sending a videoId. 9 is coherent dubbing
 * through CoherentDubCustomView. Most fields are public and are shared between the UI thread, the
 * download pool, download callbacks and two background threads.
 */
@SuppressLint("WrongConstant")
@DubPageTrack
public class DubActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in createDubbingPlayer for each new video path. It is nulled by releaseDubbingPlayer
     * only when it still holds a media player, so null checks guard every use.
     */
    public DubbingPlayerUtil dubbingPlayer;
    public AudioManager audioManager;
    /**
     * Timer and task of startSyncTimer, which runs a segment-bounds check every 50 ms. Both are
     * cancelled in resetPlayback and onDestroy, and resetPlayback also nulls them so the next
     * startSyncTimer builds a fresh Timer.
     */
    public Timer progressTimer;
    public TimerTask progressTask;
    public SurfaceView surfaceView;
    public FrameLayout controlPanel;
    /**
     * The IMediaPlayer taken from dubbingPlayer. It is read from the timer thread and from the
     * progress runnable as well as the UI thread.
     */
    public IMediaPlayer mediaPlayer;
    public TextView totalTimeText, currentTimeText;
    /**
     * countdownSeconds is reset to 3 by startCountdownThread and decremented once a second; the
     * control panel hides when it reaches exactly 0. beginTime and endTime are the active subtitle
     * segment in milliseconds and are written only through setSegmentRange.
     */
    public int countdownSeconds, beginTime, endTime;
    /**
     * destroyed ends the countdown loop, the progress runnable and the sync timer. isSeeking arms
     * the segment-bounds check: onSeekComplete sets it, and the timer, rendering start and list
     * drags clear it. bgmReady and videoReady are two of the three gates checked by
     * tryStartPlayback.
     */
    public boolean destroyed = false, isSeeking = false, bgmReady = false, videoReady = false;
    /**
     * Third playback gate. It is set only by code paths that have settled on a dub mode, so a
     * finished download alone never starts playback.
     */
    public boolean playRequested = false;
    //正常 - 0，合配走邀请 - 1,二合一 - 2
    public int dubType = 0, inviteType = -1;
    //草稿类型：0-非草稿，1-普通草稿，2-合配草稿
    public int draftType = 0;
    /**
     * Stays -1 until the first focus gain, so the startup branch in onWindowFocusChanged runs once
     * per activity instance.
     */
    public int windowFocusState = -1;
    /**
     * userSeeking is true only while a user seek on the progress bar is applied, and it keeps the
     * 1 s poll from overwriting the bar. coherentRecording makes the progress bar ignore user
     * changes while the coherent view is recording.
     */
    public boolean userSeeking = false, coherentRecording = false;
    /**
     * When isDubFinished is true, onDestroy skips saveDraftCache. A DubFinishEvent sets it, and so
     * does the exit dialog once it has already saved the join cache.
     */
    public boolean isDubFinished, isDraft, isCustomSubTitle;
    public TextView titleText;
    public ImageView loadingImage;
    public DubExitDialog.Builder exitDialogBuilder;
    public DubExitDialog exitDialog;
    public LoadingMoreDialog loadingDialog;
    public PopupWindow coherentDubPopup, invitePopup;
    public String videoId, videoName, coverPath, videoPath, ruleId, competitionId;
    /**
     * subInfoId identifies a custom subtitle set. When it is non-empty it is sent as infoId, marks
     * the session as custom, and carries the subtitle list into the result screen.
     */
    public String subInfoId, downloadedVideoPath, groupId, matchId, joinId, sponsorId, bgMusicPath, tag;
    /**
     * bgmDuration is the background track length in milliseconds from MediaPlayer. bgmPcmLength is
     * the value returned by FileUtil.pcmMute. Both are handed to DubMixTimeUtil.getDataCount to
     * turn a subtitle begin time into a PCM offset.
     */
    public int languageId, bgmDuration;
    public long bgmPcmLength;
    public View subTitleEditButton, preparingView, guideView;
    /**
     * Positions in this list match recording file names, so "3.pcm" in the dub folder belongs to
     * the entry at index 3.
     */
    public List<DubEntity> subTitleEntities;
    public CtrListView subTitleListView;
    /**
     * subTitleRules holds server maps with ruleId, ruleName, ruleSex and, once assigned, userId,
     * userName and headPicture. selfRuleInfo is the role the current user dubs, and ruleInfo1 and
     * ruleInfo2 are the partner roles.
     */
    public List subTitleRules;
    public Map selfRuleInfo, ruleInfo1, ruleInfo2;
    public DubAdapter dubListAdapter;
    public ImageView exitImage, playImage;
    public View footerView;
    public LinearLayout bgmLoadingLayout, videoLoadingLayout, bgmProgressBar, videoProgressBar;
    public TextView bgmProgressText, videoProgressText;
    public SeekBar progressSeekBar;
    /**
     * Updated by UpdateDubBgmState events. When set, prepareDubFiles keeps change_bgm.mp3 and
     * change_bgm.pcm across the folder wipe, and the result entity reports it.
     */
    public boolean diyBgm;
    /**
     * Created at most once; later startCountdownThread calls only reset the counter.
     */
    public Thread countdownThread;
    public CoherentDubCustomView coherentDubView;

    @Override
    public int getLayoutId() {
        return 2131492922;
    }

    /**
     * Only binds views here; listeners are attached later by setListener or initPlayer, once a
     * player exists.
     */
    @Override
    public void initView() {
        bindViews();
    }

    /**
     * Disables swipe-back, stops the application's play services, then reads the launch bundle.
     * The dub data request itself waits for the first window focus.
     */
    @Override
    public void initData() {
        setSwipeBackEnable(false);
        MyApplication.getInstance().stopPlayServices(this);
        parseIntentData();
    }

    @Override
    public void initListener() {

    }

    /**
     * parseIntentData reads only the "data" bundle extra, so every launch parameter must be placed
     * in the bundle passed here.
     */
    @NonNull
    public static Intent createIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, DubActivity.class);
        intent.putExtra("data", bundle);
        return intent;
    }

    /**
     * Swallows the first back press while the role-choice or invite popup is showing, because
     * those popups are built non-focusable and would otherwise be bypassed. Every other key,
     * including back without a popup, goes to the default handling, which ends in onBackPressed
     * and the exit dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (coherentDubPopup != null && coherentDubPopup.isShowing()) {
                return true;
            }
            if (invitePopup != null && invitePopup.isShowing()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs its body only on the first focus gain, when views are laid out. dubType 5 and 6 force
     * combine and normal draft mode. If the database has a draft row but its folder is gone, the
     * row is deleted; otherwise its sub_infoId is reused so fetchDubReady asks for that subtitle
     * set. Types 3, 4 and 7 hide the subtitle edit button and fetch directly, and 8 uses
     * joinToSimple. All other types offer a picker when any draft exists, and fetch at once
     * otherwise.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (windowFocusState == -1) {
            windowFocusState = 1;
            if (dubType == 5) {
                isDraft = true;
                draftType = 2;
                if (DraftDao.getInstance(getApplicationContext()).hasDraft(videoId, 1)) {
                    if (!new File(GlobalUtil.DRAFTS_BOX_PATH + videoId + "_combine").exists()) {
                        DraftDao.getInstance(getApplicationContext()).deleteDraft(videoId, "1");
                    } else {
                        DraftsBoxEntity draftsBoxEntity = DraftDao.getInstance(getApplicationContext()).getDraft(videoId, 1);
                        if (draftsBoxEntity != null) {
                            subInfoId = draftsBoxEntity.getSub_infoId();
                        }
                    }
                }
                fetchDubReady();
            } else if (dubType == 6) {
                isDraft = true;
                draftType = 1;
                if (DraftDao.getInstance(getApplicationContext()).hasDraft(videoId, 0)) {
                    if (!new File(GlobalUtil.DRAFTS_BOX_PATH + videoId).exists()) {
                        DraftDao.getInstance(getApplicationContext()).deleteDraft(videoId, "0");
                    } else {
                        DraftsBoxEntity draftsBoxEntity = DraftDao.getInstance(getApplicationContext()).getDraft(videoId, 0);
                        if (draftsBoxEntity != null) {
                            subInfoId = draftsBoxEntity.getSub_infoId();
                        }
                    }
                }
                fetchDubReady();
            } else if (dubType == 7) {
                subTitleEditButton.setVisibility(View.GONE);
                fetchDubReady();
            } else if (dubType != 3 && dubType != 4) {
                if (dubType == 8) {
                    subTitleEditButton.setVisibility(View.GONE);
                    fetchJoinToSimple();
                } else {
                    List<DraftsBoxEntity> draftsList = loadDraftBoxEntries();
                    if (draftsList.size() > 0) {
                        dismissLoadingDialog(true);
                        showDraftBoxSelector(draftsList);
                    } else {
                        fetchDubReady();
                    }
                }
            } else {
                subTitleEditButton.setVisibility(View.GONE);
                fetchDubReady();
            }
        }
    }

    /**
     * The picker calls back with a draft type and that draft's subtitle info id, which
     * onDraftBoxSelected turns into draft state before fetching.
     */
    public final void showDraftBoxSelector(List<DraftsBoxEntity> draftsList) {
        new DubDraftBoxSelectPopupWind(this, draftsList, (type, infoId) -> onDraftBoxSelected(type, infoId)).show(subTitleListView);
    }

    /**
     * Type 1 resumes a normal draft and type 2 a combine draft, both reusing the draft's infoId.
     * Type 3 starts a new dub with dubType and draftType reset to 0. Any other type leaves the
     * activity waiting, with no request sent.
     */
    private void onDraftBoxSelected(int type, String infoId) {
        if (type == 1) {
            draftType = 1;
            isDraft = true;
            subInfoId = infoId;
            fetchDubReady();
        } else if (type == 2) {
            isDraft = true;
            draftType = 2;
            subInfoId = infoId;
            fetchDubReady();
        } else if (type == 3) {
            draftType = 0;
            dubType = 0;
            fetchDubReady();
        }
    }

    /**
     * Coherent-mode setup, reached from onDubReady when dubType is 9. It hides a view of the
     * normal layout and inflates the coherent stub in its place. Recording start switches the play
     * icon; stop and prepare pause playback; preview calls continueDubbing, which finishes at once
     * because checkAllRecorded returns true for type 9. The subtitle list is passed in before
     * initPlayer creates the player the view attaches to in onMediaPrepared.
     */
    public final void initCoherentDub(String path) {
        findViewById(2131297269).setVisibility(View.GONE);
        ViewStub viewStub = findViewById(2131298687);
        View coherentView = viewStub.inflate();
        coherentDubView = coherentView.findViewById(2131296636);
        coherentDubView.setVideoId(videoId);
        coherentDubView.setDubListener(new CoherentDubCustomView.OnCoherentDubListener() {
            @Override
            public void onStartRecord() {
                coherentRecording = true;
                playImage.setImageResource(2131558865);
            }

            @Override
            public void onStopRecord(boolean hasFinished) {
                coherentRecording = false;
                pauseDubbing();
            }

            @Override
            public void onPrepareRecord() {
                pauseDubbing();
            }

            @Override
            public void toPreViewDub() {
                continueDubbing();
            }
        });
        if (subTitleEntities != null) {
            coherentDubView.setDataList2(subTitleEntities);
        }
        initPlayer(path);
        coherentDubView.showFirstTips();
    }

    /**
     * 尝试开始播放
     */
    public final synchronized void tryStartPlayback(String path) {
        // Synchronized because it is called from the UI thread, the download callback and the
        // decode pool thread. It proceeds only after all three flags are set. A failed
        // combine-draft mix ends the activity; otherwise join recordings are mixed, the preparing
        // dialog shows, and onDubReady is posted to the handler only if the video file exists.
        if (bgmReady && videoReady && playRequested) {
            if (!mixCombineRecordings()) {
                LogUtil.e("合成失败");
                ToastUtil.show(this, 2131755510);
                finish();
                return;
            }
            mixDraftRecordings();
            runOnUiThread(this::showPreparing);
            if (new File(path).exists()) {
                handler.post(() -> onDubReady(path));
            }
        }
    }


    /**
     * Only for join types 3 and 4, whose earlier recordings were copied from the join cache by
     * copyCacheRecordings. Each numbered file is mixed into bgm_copy.pcm at an offset derived from
     * its subtitle's begin time. Example: "2.pcm" splits to "2", so subtitle 2's begin time,
     * together with bgmDuration and bgmPcmLength, gives the offset passed to pcmixFromJNI with
     * bgm_mute.pcm as base.
     */
    public final void mixDraftRecordings() {
        if (dubType == 3 || dubType == 4) {
            File dubDir = new File(GlobalUtil.DUB_FILE_PATH + videoId);
            if (dubDir.exists()) {
                File[] files = dubDir.listFiles((dir, name) -> isDraftPcmFile(dir, name));
                if (files == null || files.length == 0) {
                    return;
                }
                runOnUiThread(this::showLoadingDraft);
                for (File file : files) {
                    int index = Integer.parseInt(file.getName().split(".pcm")[0]);
                    long offset = DubMixTimeUtil.getDataCount(subTitleEntities.get(index).getBeginTime(), bgmDuration, bgmPcmLength);
                    FFmpegApiUtil.pcmixFromJNI(
                            GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_mute.pcm",
                            GlobalUtil.DUB_FILE_PATH + videoId + "/" + index + ".pcm",
                            GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_copy.pcm", offset
                    );
                }
            }
        }
    }

    /**
     * Applies only when resuming a draft. draftType 1 looks up database dub_type 0 and draftType 2
     * looks up dub_type 1. It returns false only when a draft row exists but the dub folder is
     * missing, which makes tryStartPlayback finish the activity. Finding no numbered files counts
     * as success, and each file found is mixed the same way as in mixDraftRecordings.
     */
    public final boolean mixCombineRecordings() {
        if (draftType != 0) {
            boolean exist = DraftDao.getInstance(getApplicationContext()).hasDraft(videoId, draftType == 1 ? 0 : 1);
            if (exist) {
                File dubDir = new File(GlobalUtil.DUB_FILE_PATH + videoId);
                if (!dubDir.exists()) {
                    return false;
                }
                File[] files = dubDir.listFiles((dir, name) -> isCombinePcmFile(dir, name));
                if (files == null || files.length == 0) {
                    return true;
                }
                runOnUiThread(this::showLoadingDraftCombine);
                for (File file : files) {
                    int index = Integer.parseInt(file.getName().split(".pcm")[0]);
                    long offset = DubMixTimeUtil.getDataCount(subTitleEntities.get(index).getBeginTime(), bgmDuration, bgmPcmLength);
                    FFmpegApiUtil.pcmixFromJNI(
                            GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_mute.pcm",
                            GlobalUtil.DUB_FILE_PATH + videoId + "/" + index + ".pcm",
                            GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_copy.pcm", offset
                    );
                }
            }
        }
        return true;
    }

    /**
     * Folder filter that accepts only names GlobalUtil.isNumberPcm recognizes, so bgm.pcm and the
     * other working files are left out.
     */
    public static boolean isCombinePcmFile(File dir, String name) {
        return GlobalUtil.isNumberPcm(name);
    }

    private void showLoadingDraft() {
        showLoadingDialog("载入草稿数据...", true);
    }

    private void showLoadingDraftCombine() {
        showLoadingDialog("载入草稿数据...", true);
    }

    /**
     * Same filter as isCombinePcmFile, used for the join recordings.
     */
    public static boolean isDraftPcmFile(File dir, String name) {
        return GlobalUtil.isNumberPcm(name);
    }


    /**
     * Returns early, dismissing the loading dialog, when no subtitles are loaded. Otherwise it
     * aims at the first subtitle, starts the sync timer and listeners, builds the player, then
     * binds the list to it. The seek bar maximum is set here only if the player is already
     * playing; onMediaPrepared sets it in the other case. isCustomSubTitle is set last, so
     * setListener in this same pass sees its earlier value.
     */
    public final void startDubbing(String path) {
        if (subTitleEntities == null || subTitleEntities.size() == 0) {
            LogUtil.e("字幕列表空");
            ToastUtil.show(this, 2131755510);
            dismissLoadingDialog(false);
            return;
        }
        videoLoadingLayout.setVisibility(View.INVISIBLE);
        if (subTitleEntities != null && !subTitleEntities.isEmpty()) {
            setSegmentRange(subTitleEntities.get(0).getBeginTime(), subTitleEntities.get(0).getEndTime());
        }
        setListener();
        createDubbingPlayer(path);
        dismissLoadingDialog(true);
        refreshDubList();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            progressSeekBar.setMax((int) mediaPlayer.getDuration());
        }
        startCountdownThread();
        if (!TextUtils.isEmpty(subInfoId)) {
            isCustomSubTitle = true;
        }
    }

    /**
     * The sync timer starts on every call. When a custom subtitle set is active, the method
     * returns before attaching the list, surface and click listeners, so earlier attachments stay
     * in place.
     */
    public final void setListener() {
        startSyncTimer();
        if (isCustomSubTitle) {
            return;
        }
        subTitleListView.setOnReboundFinishedListener(new CtrListView.onReboundFinishedListener() {
            @Override
            public void onActionMove(boolean moved) {
                // Dragging the list pauses video, disables the bounds check, and stops any
                // recording or recorded-audio playback that AudioManager is running.
                if (moved) {
                    isSeeking = false;
                    pauseDubbing();
                    if (audioManager != null) {
                        if (audioManager.isRecord()) {
                            audioManager.stopRecord(true);
                        }
                        if (audioManager.isPlay()) {
                            audioManager.stopPlay();
                        }
                    }
                }
            }

            @Override
            public void onActionUp(boolean moved) {
                // After a drag that rests at the top, the first segment is replayed from its
                // start. A plain tap with no drag only resumes a paused player.
                if (moved) {
                    if (subTitleListView.getFirstVisiblePosition() == 0
                            && dubbingPlayer != null && !dubbingPlayer.isPlay()) {
                        setSegmentRange(subTitleEntities.get(0).getBeginTime(), subTitleEntities.get(0).getEndTime());
                        dubbingPlayer.seekTo(beginTime);
                        playDubbing();
                        updateProgress();
                    }
                } else if (dubbingPlayer != null && !dubbingPlayer.isPlay()) {
                    playDubbing();
                }
            }

            @Override
            public void onReboundFinish(int position) {
                // After the list settles on a row, the player jumps to that subtitle's start at
                // full volume, and the adapter's rows are re-enabled. The position check keeps the
                // footer row from indexing past the list.
                if (dubbingPlayer != null && position < subTitleEntities.size()) {
                    setSegmentRange(subTitleEntities.get(position).getBeginTime(), subTitleEntities.get(position).getEndTime());
                    dubbingPlayer.seekTo(beginTime);
                    dubbingPlayer.setVolume(1);
                    playDubbing();
                    updateProgress();
                    if (dubListAdapter != null) {
                        dubListAdapter.enableItems();
                    }
                }
            }

            @Override
            public void onActionDown() {
            }
        });
        surfaceView.setOnTouchListener(this::onDubSurfaceTouch);
        exitImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        controlPanel.setOnClickListener(this);
        subTitleEditButton.setOnClickListener(this);
    }

    /**
     * Returns false so the touch still reaches the surface's other handlers after toggling the
     * control panel.
     */
    private boolean onDubSurfaceTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            toggleControlPanel();
        }
        return false;
    }

    /**
     * The first call builds the adapter around the shared player, AudioManager, PCM length values
     * and list view, and adds the footer whose next button goes to continueDubbing. Later calls
     * only hand over the new player, redraw, and adopt the adapter's list if it now holds a
     * different list object.
     */
    public final void refreshDubList() {
        if (dubListAdapter == null) {
            audioManager = AudioManager.getInstance();
            dubListAdapter = new DubAdapter(this, subTitleEntities, videoId, dubbingPlayer, audioManager, bgmDuration, bgmPcmLength, subTitleListView, languageId);
            if (ruleInfo1 != null) {
                dubListAdapter.setSelectedRule(ruleInfo1);
            }
            if (ruleInfo2 != null) {
                dubListAdapter.setPlayingRule(ruleInfo2);
            }
            footerView = View.inflate(this, 2131493402, null);
            TextView nextBtn = footerView.findViewById(2131298144);
            nextBtn.setOnClickListener(this);
            subTitleListView.addFooterView(footerView);
            subTitleListView.setAdapter(dubListAdapter);
            subTitleListView.setVisibility(View.VISIBLE);

            dubListAdapter.setStateListener(new DubAdapter.DubStateListener() {
                @Override
                public void onDubStopped() {
                    // The list view is told when a recording starts and stops; what it does with
                    // that state is up to CtrListView.
                    if (subTitleListView != null) {
                        subTitleListView.setRecord(false);
                    }
                }

                @Override
                public void onDubStarted() {
                    if (subTitleListView != null) {
                        subTitleListView.setRecord(true);
                    }
                }
            });
            dubListAdapter.setWordListener(new DubAdapter.WordClickListener() {
                @Override
                public void onWordClicked(String word) {
                    showTranslateConfirm(word);
                }

                @Override
                public void onSubtitleClicked(View anchor, String subTitleId) {
                    showSubTitleMenu(anchor, subTitleId);
                }
            });
        } else {
            dubListAdapter.setDubbingPlayer(dubbingPlayer);
            dubListAdapter.notifyDataSetChanged();
            if (subTitleEntities != dubListAdapter.getEntities()) {
                subTitleEntities = dubListAdapter.getEntities();
            }
            LogUtil.i("刷新列表:" + subTitleEntities.toString());
        }
    }

    /**
     * For languageId 1, everything but ASCII letters and apostrophes is removed. For example,
     * "don't," becomes "don't" and "42!" becomes empty, which shows no dialog. Other languages
     * send the whole text unchanged. Confirming sends a translate request whose reply arrives as
     * handler message 5.
     */
    public final void showTranslateConfirm(String originWord) {
        String content;
        if (languageId == 1) {
            Pattern p = Pattern.compile("[^a-zA-Z']");
            Matcher m = p.matcher(originWord);
            String word = m.replaceAll("").trim();
            if (!TextUtils.isEmpty(word)) {
                content = "确定要翻译'" + word + "'吗？";
                GeneralUtils.showToastDialog(DubActivity.this, "温馨提示", content, "取消", "翻译",
                        (dialogInterface, i) -> onWordTranslateConfirmed(word, dialogInterface, i));
            }
        } else {
            if (!TextUtils.isEmpty(originWord)) {
                content = "确定要翻译'" + originWord + "'吗？";
                GeneralUtils.showToastDialog(DubActivity.this, "温馨提示", content, "取消", "翻译",
                        (dialogInterface, i) -> onSentenceTranslateConfirmed(originWord, dialogInterface, i));
            }
        }
    }

    /**
     * Reply to the subtitle error report. On success the exit dialog opens, leaving the choice to
     * continue or leave; on failure only a toast appears.
     */
    public final void handleReportResult(String result) {
        LogUtil.e("reportResult:" + result);
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            ToastUtil.show(this, "已成功接收您的反馈，感谢您的支持!");
            showExitDialog();
        } else {
            ToastUtil.show(this, "反馈内容提交失败，请稍候重试~");
        }
    }


    /**
     * Every change of the active segment goes through here. The sync timer reads these two fields
     * from its own thread.
     */
    public final void setSegmentRange(int begin, int end) {
        this.beginTime = begin;
        this.endTime = end;
    }

    /**
     * Reply to selectSubTitlesByInfoId (message 6). Gson round-trips the raw maps into DubEntity
     * objects, and the list is cleared and refilled in place, so any holder of the same list
     * object sees the new entries. It starts dubbing only if the downloaded video file still
     * exists. An empty list or a failure code ends the activity.
     */
    public final void handleDubReadyResponse(String result) {
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            List list = response.getList();
            if (list == null || list.isEmpty()) {
                ToastUtil.showToast("字幕列表加载失败，配音异常~");
                dismissLoadingDialog(false);
                finish();
                return;
            }
            Gson gson = new Gson();
            List<DubEntity> mSubList = gson.fromJson(gson.toJson(list), new TypeToken<List<DubEntity>>() {
            }.getType());
            if (mSubList == null) {
                return;
            }
            if (subTitleEntities == null) {
                subTitleEntities = new ArrayList<>();
            }
            subTitleEntities.clear();
            subTitleEntities.addAll(mSubList);
            draftType = 0;
            if (new File(downloadedVideoPath).exists()) {
                handler.post(this::onDownloadedVideoReady);
            } else {
                dismissLoadingDialog(false);
            }
        } else if (ApiResponse.TOKEN_EXPIRED_CODE.equals(response.getCode())) {
            ToastUtil.showLongToast("登录已过期，请重新登录!");
            finish();
        } else {
            ToastUtil.show(this, "自定义字幕没找到，请稍候重试~");
            finish();
        }
    }

    /**
     * Posted through the handler, so it may run after onDestroy; the destroyed check prevents
     * building a player then.
     */
    private void onDownloadedVideoReady() {
        if (!destroyed) {
            startDubbing(downloadedVideoPath);
        }
    }

    /**
     * Only ever makes the button visible, for normal modes when the stored user level is above 1.
     * It never hides the button.
     */
    public final void updateEditButtonVisibility() {
        if (dubType != 3 && dubType != 4 && dubType != 7 && dubType != 8 && SettingUtil.getUserInfo(MyApplication.getContext()).getUserLevel() > 1) {
            subTitleEditButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reply arrives as message 3 and goes to handleDubVideoInfo. sponsorId and infoId are
     * added only when present; with an infoId the server should return that custom subtitle set. A
     * failure building the request only closes the loading dialog.
     */
    public final void fetchDubReady() {
        showLoadingDialog("加载配音数据...", true);
        try {
            ApiResponse request = new ApiResponse();
            request.putParam("token", SettingUtil.getUserToken());
            request.putParam("videoId", videoId);
            if (!TextUtils.isEmpty(sponsorId)) {
                request.putParam("sponsorId", sponsorId);
            }
            if (!TextUtils.isEmpty(subInfoId)) {
                request.putParam("infoId", subInfoId);
            }
            request.putParam("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(request.buildParams(), "https://api.dubbing-app.example/api/app/vshowJoin/dubReady", handler, 3, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog(false);
        }
    }

    /**
     * Type 8 entry. It sends no videoId and still replies on message 3, so handleDubVideoInfo
     * takes videoId and the sponsor's music from the response.
     */
    public final void fetchJoinToSimple() {
        showLoadingDialog("加载配音数据...", true);
        try {
            ApiResponse request = new ApiResponse();
            request.putParam("token", SettingUtil.getUserToken());
            if (!TextUtils.isEmpty(sponsorId)) {
                request.putParam("sponsorId", sponsorId);
            }
            request.putParam("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(request.buildParams(), "https://api.dubbing-app.example/api/app/vshowJoin/joinToSimple", handler, 3, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog(false);
        }
    }

    /**
     * Reply arrives as message 7 and goes to handleRecordResult, which offers the custom subtitle
     * editor. An empty title shows a bare loading dialog.
     */
    public final void fetchIntegralAmount() {
        showLoadingDialog("", true);
        try {
            ApiResponse request = new ApiResponse();
            request.putParam("token", SettingUtil.getUserToken());
            request.putParam("businessIden", "3");
            request.putParam("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(request.buildParams(), "https://api.dubbing-app.example/api/app/integral/integralAmount", handler, 7, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog(false);
        }
    }

    /**
     * true asks for the video's default subtitles by videoId, and false asks for the custom set by
     * subInfoId. Both replies arrive as message 6.
     */
    public final void fetchCustomSubTitles(boolean fromVideoId) {
        showLoadingDialog("加载自定义字幕数据...", true);
        try {
            ApiResponse request = new ApiResponse();
            request.putParam("token", SettingUtil.getUserToken());
            if (fromVideoId) {
                request.putParam("videoId", videoId);
            } else {
                request.putParam("infoId", subInfoId);
            }
            request.putParam("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(request.buildParams(), "https://api.dubbing-app.example/api/app/vshow/v2/selectSubTitlesByInfoId", handler, 6, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog(false);
        }
    }

    /**
     * Main reply (message 3). A sponsorId that does not match the launch sponsorId ends the
     * session, except for type 8. Missing fields fall back to "", languageId to 0, userLevel to
     * -1. The ready flags are cleared before the two downloads restart, and old video.mp4 and
     * bgm.mp3 are deleted first so only fresh files are used. Subtitles are parsed synchronously
     * at the end, often before either download completes, which is why playback needs three gates.
     */
    public final void handleDubVideoInfo(String result) {
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            String tempId = response.getObject("sponsorId") == null ? "" : response.getObject("sponsorId").toString();
            if (!TextUtils.isEmpty(sponsorId) && !tempId.equals(sponsorId) && dubType != 8) {
                ToastUtil.showToast("合配信息有误，请稍候重试~");
                dismissLoadingDialog(false);
                finish();
                return;
            }
            videoReady = false;
            bgmReady = false;
            videoName = response.getObject("videoName") == null ? "" : response.getObject("videoName").toString();
            coverPath = response.getObject("coverPath") == null ? "" : response.getObject("coverPath").toString();
            videoId = response.getObject("videoId") == null ? "" : response.getObject("videoId").toString();
            ruleId = response.getObject("ruleId") == null ? "" : response.getObject("ruleId").toString();
            languageId = (Integer) response.getObjectOrDefault("languageId", 0);
            SettingUtil.saveLevel(response.getObject("userLevel") == null ? -1 : (int) response.getObject("userLevel"), this);
            updateEditButtonVisibility();
            // Join types take the sponsor's background music so new recordings are mixed over the
            // same track.
            if (dubType == 3 || dubType == 4 || dubType == 8) {
                bgMusicPath = response.getObject("sponsorBgmMusicPath") == null ? "" : response.getObject("sponsorBgmMusicPath").toString();
            } else {
                bgMusicPath = response.getObject("bgMusicPath") == null ? "" : response.getObject("bgMusicPath").toString();
            }
            videoPath = response.getObject("videoPath") == null ? "" : response.getObject("videoPath").toString();
            titleText.setText(videoName);
            File videoPathFile = new File(GlobalUtil.DUB_FILE_PATH + videoId);
            if (!videoPathFile.exists()) {
                videoPathFile.mkdirs();
            }
            File videoFile = new File(videoPathFile.getAbsolutePath() + "/video.mp4");
            if (videoFile.exists()) {
                videoFile.delete();
            }
            File bgmFile = new File(videoPathFile.getAbsolutePath() + "/bgm.mp3");
            if (bgmFile.exists()) {
                bgmFile.delete();
            }
            HttpUtil.downLoadFile("https://media.dubbing-app.example" + videoPath, videoFile.getAbsolutePath(), new MyFileCallBack() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.e("failure=" + e.getMessage());
                    ToastUtil.show(DubActivity.this, "视频下载失败，请重试~");
                    DubActivity.this.finish();
                }

                @Override
                public void inProgress(float percent, long current, long total, int id) {
                    // Progress callbacks are posted to the handler before touching views. The
                    // bar's left margin slides across the layout minus twice the bar width.
                    // Example: a 600 px layout, a 50 px bar and 300 of 1000 bytes give 0.3 × 500 =
                    // 150 px.
                    if (total != 0 && handler != null) {
                        handler.post(() -> {
                            int downloadPercent = (int) (percent * 100);
                            videoProgressText.setText(String.valueOf(downloadPercent));
                            double leftMargin = (double) (current) / total * (videoLoadingLayout.getWidth() - (videoProgressBar.getWidth() * 2));
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoProgressBar.getLayoutParams();
                            params.setMargins((int) leftMargin, 0, 0, 0);
                            videoProgressBar.setLayoutParams(params);
                        });
                    }
                }

                @Override
                public void onCancel(Call call, int id) {
                    if (exitDialog != null) {
                        exitDialog.dismiss();
                    }
                }

                @Override
                public void onResponse(File file, int id) {
                    // Video is the first gate. downloadedVideoPath is also reused later by
                    // handleDubReadyResponse and by the custom subtitle editor.
                    videoReady = true;
                    downloadedVideoPath = file.getAbsolutePath();
                    tryStartPlayback(downloadedVideoPath);
                }

                @Override
                public void onBefore(Request request, int id) {
                    videoLoadingLayout.setVisibility(View.VISIBLE);
                }
            }, getRequestTag()); // end of video callback
            HttpUtil.downLoadFile("https://media.dubbing-app.example" + bgMusicPath, bgmFile.getAbsolutePath(), new MyFileCallBack() {
                @Override
                public void onResponse(File bgmFile, int id) {
                    // The download may finish after the user left, so nothing is decoded for a
                    // finishing activity.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    bgmLoadingLayout.setVisibility(View.INVISIBLE);
                    //获取背景音时长
                    MediaPlayer bgmPlayer = MediaPlayer.create(DubActivity.this, Uri.fromFile(bgmFile));
                    // MediaPlayer.create returns null when the file cannot be opened, which is
                    // treated as a failed download. The player is used only to read the duration
                    // and is released at once; decoding then runs on the download pool with show
                    // false, so success ends in markBgmReady.
                    if (bgmPlayer == null) {
                        LogUtil.e("背景音文件error");
                        ToastUtil.show(DubActivity.this, 2131755510);
                        DubActivity.this.finish();
                    } else {
                        bgmDuration = bgmPlayer.getDuration();
                        bgmPlayer.release();
                        //背景音解码
                        ThreadManager.downloadPool.execute(() -> decodeBgmAndMute(bgmFile.getAbsolutePath(), GlobalUtil.DUB_FILE_PATH + videoId + "/bgm.pcm", GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_copy.pcm", false));
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.i("failure=" + e.getMessage());
                    ToastUtil.show(DubActivity.this, "音频下载失败，请重试~");
                    DubActivity.this.finish();
                }

                @Override
                public void onBefore(Request request, int id) {
                    bgmLoadingLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void inProgress(float percent, long current, long total, int id) {
                    if (total != 0 && handler != null) {
                        handler.post(() -> {
                            int downloadPercent = (int) (percent * 100);
                            bgmProgressText.setText(String.valueOf(downloadPercent));
                            double leftMargin = (double) (current) / total * (bgmLoadingLayout.getWidth() - (bgmProgressBar.getWidth() * 2));
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bgmProgressBar.getLayoutParams();
                            params.setMargins((int) leftMargin, 0, 0, 0);
                            bgmProgressBar.setLayoutParams(params);
                        });
                    }

                }
            }, getRequestTag());// end of bgm callback
            handleSubTitleList(response.getList(), response.getObject("rules"));//处理配音列表
        } else if (ApiResponse.TOKEN_EXPIRED_CODE.equals(response.getCode())) {
            ToastUtil.showLongToast("登录已过期，请重新登录!");
            finish();
        } else {
            ToastUtil.show(this, "配音视频没找到，请稍候重试~");
            dismissLoadingDialog(false);
            finish();
        }
    }

    /**
     * Dispatches on dubType once subtitles and rules are parsed. For 3 and 8, the rule matching
     * the incoming ruleId becomes ruleInfo1 and the last other non-empty ruleId becomes the role
     * to dub. Example: rules A and B with ruleId A give ruleInfo1 = A and ruleId = B. If no other
     * role remains, a toast shows and super.onBackPressed runs, skipping the exit dialog.
     */
    public final void handleSubTitleList(List response, Object objectResult) {
        if (response != null && !response.isEmpty()) {
            Gson gson = new Gson();
            subTitleEntities = gson.fromJson(gson.toJson(response), new TypeToken<List<DubEntity>>() {
            }.getType());
            subTitleRules = (List) objectResult;
            if (dubType == 5) {//草稿配音，都是合配草稿
                restoreCombineDraft();
            } else if (dubType == 6) {
                loadDraftsAndStart();
            } else if (dubType == 3 || dubType == 8) {
                String ruleId = "";
                for (int i = 0; i < subTitleRules.size(); i++) {
                    Map map = (Map) subTitleRules.get(i);
                    String mRuleId = map.get("ruleId") == null ? "" : map.get("ruleId").toString();
                    if (!TextUtils.isEmpty(mRuleId) && this.ruleId.equals(mRuleId)) {
                        ruleInfo1 = map;
                    } else {
                        ruleId = mRuleId;
                    }
                }
                this.ruleId = ruleId;
                if (TextUtils.isEmpty(this.ruleId)) {
                    ToastUtil.show("没找到待配角色，配音终止!");
                    super.onBackPressed();
                    return;
                }
                copyCacheRecordings();
                playRequested = true;
                tryStartPlayback(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
            } else if (dubType == 4) {
                // Type 4 takes ruleId straight from the launch bundle. The first other role
                // becomes ruleInfo1 and the second ruleInfo2. Example: rules A, B and C with
                // ruleId B give ruleInfo1 = A and ruleInfo2 = C.
                ruleId = getIntent().getBundleExtra("data").getString("ruleId");
                int temIndex = 0;
                for (int i = 0; i < subTitleRules.size(); i++) {
                    Map map = (Map) subTitleRules.get(i);
                    String mRuleId = map.get("ruleId") == null ? "" : map.get("ruleId").toString();
                    LogUtil.i("ruleId:" + ruleId + ";mRuleId:" + mRuleId);
                    if (!TextUtils.isEmpty(mRuleId) && !ruleId.equals(mRuleId)) {
                        if (temIndex > 0) {
                            ruleInfo2 = map;
                        } else {
                            ruleInfo1 = map;
                            temIndex++;
                        }
                    }
                }
                copyCacheRecordings();
                playRequested = true;
                tryStartPlayback(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
            } else {
                // Competition entries skip draft handling. Drafts resume by draftType, and fresh
                // dubs go through startDefaultDub, which may ask the user to pick a role.
                if (dubType == 7) {//比赛作品，不进行草稿判断
                    playRequested = true;
                    draftType = 0;
                    tryStartPlayback(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
                } else if (isDraft) {
                    playRequested = true;
                    if (draftType == 2) {
                        restoreCombineDraft();
                    } else {
                        loadDraftsAndStart();//草稿配音
                    }
                } else {
                    startDefaultDub();
                }
            }
        } else {
            ToastUtil.showToast("字幕列表加载失败，配音异常~");
            dismissLoadingDialog(false);
            finish();
        }
    }

    /**
     * The join cache folder is keyed by sponsor id and current user id. listFiles is used only for
     * the filter's side effect of copying each recording and marking its subtitle as done; its
     * returned array is ignored.
     */
    public final void copyCacheRecordings() {
        File recordFile = new File(GlobalUtil.CACHE_DRAFTS_BOX + sponsorId + "_" + SettingUtil.getUserId());
        if (recordFile.exists()) {
            File dubFile = new File(GlobalUtil.DUB_FILE_PATH + videoId);
            if (!dubFile.exists()) {
                dubFile.mkdirs();
            }
            recordFile.listFiles((dir, name) -> copyRecordedPcm(dir, name));
        }
    }

    /**
     * Parses the list index from the file name, for example "4.pcm" becomes 4. Progress 100 and
     * record true make checkAllRecorded treat entry 4 as done; anim 2 is passed to the entity
     * unexplained.
     */
    private boolean copyRecordedPcm(File dir, String name) {
        if (GlobalUtil.isNumberPcm(name)) {
            FileUtil.CopyFile(dir.getAbsolutePath() + "/" + name, GlobalUtil.DUB_FILE_PATH + videoId + "/" + name);
            int temIndex = Integer.parseInt(name.split(".pcm")[0]);
            subTitleEntities.get(temIndex).setProgress(100);
            subTitleEntities.get(temIndex).setRecord(true);
            subTitleEntities.get(temIndex).setAnim(2);
            return true;
        }
        return false;
    }

    /**
     * Same copy-and-mark step for combine-draft folders. It assumes every numbered file has a
     * matching subtitle index.
     */
    private boolean copyCombinedRecordedPcm(File dir, String name) {
        if (GlobalUtil.isNumberPcm(name)) {
            FileUtil.CopyFile(dir.getAbsolutePath() + "/" + name, GlobalUtil.DUB_FILE_PATH + videoId + "/" + name);
            int temIndex = Integer.parseInt(name.split(".pcm")[0]);
            subTitleEntities.get(temIndex).setProgress(100);
            subTitleEntities.get(temIndex).setRecord(true);
            subTitleEntities.get(temIndex).setAnim(2);
            return true;
        }
        return false;
    }

    /**
     * Pausing in onPause stops playback and any coherent recording when the screen leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseDubbing();
    }

    /**
     * Stops any active recording or recorded-audio playback before checking completion, so a
     * half-finished segment is not counted. If every segment is recorded, AAC encoding and the
     * result screen run on the download pool behind a non-dismissable dialog.
     */
    public final void continueDubbing() {
        pauseDubbing();
        if (audioManager != null) {
            if (audioManager.isRecord()) {
                audioManager.stopRecord(true);
            }
            if (audioManager.isPlay()) {
                audioManager.stopPlay();
            }
        }
        if (checkAllRecorded()) {
            showLoadingDialog("正在处理，即将跳转...", false);
            ThreadManager.downloadPool.execute(this::finishDubAndUpload);
        }
    }

    /**
     * Type 9 always passes, since the coherent view handles its own recordings. Otherwise the list
     * is first synced with the adapter's. At the first unrecorded subtitle it scrolls there, sets
     * that segment and resumes playback, then returns false. Example: with entries 0 and 2
     * recorded, it stops at entry 1.
     */
    public final boolean checkAllRecorded() {
        if (dubType == 9) {
            return true;
        }
        if (dubListAdapter != null) {
            if (subTitleEntities != dubListAdapter.getEntities()) {
                subTitleEntities = dubListAdapter.getEntities();
            }
        }
        for (int i = 0; i < subTitleEntities.size(); i++) {
            if (!subTitleEntities.get(i).isRecord()) {
                subTitleListView.setSelection(i);
                setSegmentRange(subTitleEntities.get(i).getBeginTime(), subTitleEntities.get(i).getEndTime());
                if (!dubbingPlayer.isPlay()) {
                    dubbingPlayer.start();
                }
                ToastUtil.show(this, "请完成所有录音");
                return false;
            }
        }
        return true;
    }

    /**
     * Runs on the download pool. The entity carries the output paths under the dub folder, with
     * sponsorId only for join types and competitionId only for type 7. bgm_copy.pcm, which now
     * holds every mixed recording, is encoded to bgm.aac with FFmpeg first and MediaCodec second;
     * both report success with the same text. If both fail, an error report is sent and a toast is
     * posted.
     */
    public final void finishDubAndUpload() {
        DubDetailEntity detailEntity = new DubDetailEntity(
                GlobalUtil.DUB_FILE_PATH + videoId + "/result_video.mp4",
                videoId,
                videoName,
                coverPath,
                videoPath,
                GlobalUtil.DUB_FILE_PATH + videoId + "/video_mute.mp4",
                GlobalUtil.DUB_FILE_PATH + videoId
        );
        detailEntity.setDubType(dubType);
        detailEntity.setRuleId(ruleId);
        detailEntity.setJoinId(joinId);
        detailEntity.setDrafts(isDraft);
        detailEntity.setDiyBgm(diyBgm);
        if (dubType == 7) {
            detailEntity.setCompetitionId(competitionId);
        }
        if (!TextUtils.isEmpty(subInfoId)) {
            detailEntity.setInfoId(subInfoId);
        }
        if (ruleInfo1 != null) {
            detailEntity.setRuleInfo1(ruleInfo1);
        }
        if (ruleInfo2 != null) {
            detailEntity.setRuleInfo2(ruleInfo2);
        }
        if (dubType == 3 || dubType == 4 || dubType == 8) {
            detailEntity.setSponsorId(sponsorId);
        }
        String result = FFmpegApiUtil.PcmToAACFromJNI(
                GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_copy.pcm",
                GlobalUtil.DUB_FILE_PATH + videoId + "/bgm.aac"
        );
        if ("PcmToAAC Done".equals(result)) {
            openDubResult(detailEntity);
        } else {
            boolean AACres = "PcmToAAC Done".equals(MediaCodecUtils.encodePCMToAAC(
                    GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_copy.pcm",
                    GlobalUtil.DUB_FILE_PATH + videoId + "/bgm.aac"));
            if (AACres) {
                openDubResult(detailEntity);
            } else {
                if (null != handler) {
                    handler.post(this::showTranscodeFailed);
                }
                LogUtil.e("PcmToAAC失败");
                AppLogger.log("PcmToAAC失败 errmsg:" + result);
                GlobalUtil.sendErrorFailure(getApplicationContext(), ErrorMessageBuilder.build(videoName, videoId, result), "android音频转码失败", true);
                dismissLoadingDialog(false);
            }
        }
    }

    private void showTranscodeFailed() {
        ToastUtil.show(this, 2131755539);
    }

    /**
     * Bundles the entity for DubResultActivity. Group, match and video ids are added only when tag
     * is "1", and the subtitle list only when a custom set is in use.
     */
    public final void openDubResult(DubDetailEntity detailEntity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DUB_DETIAL_ENTITY", detailEntity);
        if ("1".equals(tag)) {
            bundle.putString("groupId", groupId);
            bundle.putString("matchId", matchId);
            bundle.putString("videoId", videoId);
        }
        dismissLoadingDialog(false);
        if (!TextUtils.isEmpty(subInfoId)) {
            bundle.putSerializable("subList", (Serializable) subTitleEntities);
        }
        startActivity(DubResultActivity.newIntent(this, bundle));
    }

    /**
     * Wipes the dub folder, and so every recording, while keeping the downloaded media. Video,
     * music and, with diyBgm, the changed music files are copied to a temp folder, the dub folder
     * is deleted, and the files are copied back before the temp folder is removed. Decoding then
     * runs with show true, which reloads subtitles and restarts dubbing through
     * handleDubReadyResponse.
     */
    public final void prepareDubFiles() {
        File dubFile = new File(GlobalUtil.DUB_FILE_PATH + videoId);
        File dubCacheFile = new File(GlobalUtil.TEMP_PATH + videoId);
        if (!dubCacheFile.exists()) {
            dubCacheFile.mkdirs();
        }
        File dubVideo = new File(dubFile.getAbsolutePath() + "/video.mp4");
        if (dubVideo.exists()) {
            FileUtil.CopyFile(dubVideo.getAbsolutePath(), dubCacheFile.getAbsolutePath() + "/video.mp4");
        }
        File dubBgm = new File(dubFile.getAbsolutePath() + "/bgm.mp3");
        if (dubBgm.exists()) {
            FileUtil.CopyFile(dubBgm.getAbsolutePath(), dubCacheFile.getAbsolutePath() + "/bgm.mp3");
        }
        // These stay null unless diyBgm is set, and the copy-back below uses them only under the
        // same condition.
        File dubChangeBgm = null;
        File dubChangeBgmPcm = null;
        if (diyBgm) {
            dubChangeBgm = new File(dubFile.getAbsolutePath() + "/change_bgm.mp3");
            if (dubChangeBgm.exists()) {
                FileUtil.CopyFile(dubChangeBgm.getAbsolutePath(), dubCacheFile.getAbsolutePath() + "/change_bgm.mp3");
            }
            dubChangeBgmPcm = new File(dubFile.getAbsolutePath() + "/change_bgm.pcm");
            if (dubChangeBgmPcm.exists()) {
                FileUtil.CopyFile(dubChangeBgmPcm.getAbsolutePath(), dubCacheFile.getAbsolutePath() + "/change_bgm.pcm");
            }
        }
        //先删除配音的缓存
        deleteDubCache();
        if (!dubCacheFile.exists()) {
            dubCacheFile.mkdirs();
        }
        //从临时目录恢复视频和背景音
        FileUtil.CopyFile(dubCacheFile.getAbsolutePath() + "/video.mp4", dubVideo.getAbsolutePath());
        FileUtil.CopyFile(dubCacheFile.getAbsolutePath() + "/bgm.mp3", dubBgm.getAbsolutePath());
        if (diyBgm) {
            FileUtil.CopyFile(dubCacheFile.getAbsolutePath() + "/change_bgm.mp3", dubChangeBgm.getAbsolutePath());
            FileUtil.CopyFile(dubCacheFile.getAbsolutePath() + "/change_bgm.pcm", dubChangeBgmPcm.getAbsolutePath());
        }
        FileUtil.deleteDirs(dubCacheFile);
        ThreadManager.downloadPool.execute(this::decodeBgm);
    }

    /**
     * show true makes a successful decode post reloadSubTitles rather than markBgmReady.
     */
    private void decodeBgm() {
        decodeBgmAndMute(GlobalUtil.DUB_FILE_PATH + videoId + "/bgm.mp3", GlobalUtil.DUB_FILE_PATH + videoId + "/bgm.pcm",
                GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_copy.pcm", true);
    }

    /**
     * Removes the whole working folder. onDestroy calls it after saveDraftCache, so only
     * recordings already copied to a cache or draft survive the session.
     */
    public final void deleteDubCache() {
        File dubFile = new File(GlobalUtil.DUB_FILE_PATH + videoId);
        FileUtil.deleteDir(dubFile);
    }

    /**
     * Posted with runOnUiThread from tryStartPlayback, which may run on a worker thread. It
     * replaces the preparing view with the progress bar.
     */
    private void showPreparing() {
        showLoadingDialog("准备开始配音...", true);
        preparingView.setVisibility(View.GONE);
        progressSeekBar.setVisibility(View.VISIBLE);
    }

    /**
     * Posted through the handler. Coherent type 9 builds its own view and player; every other type
     * goes through startDubbing.
     */
    private void onDubReady(String videoPath) {
        if (!destroyed) {
            if (dubType == 9) {
                initCoherentDub(videoPath);
            } else {
                startDubbing(videoPath);
            }
        }
    }

    /**
     * Runs on a pool thread. FFmpeg decodes first and MediaCodec is the fallback, both returning
     * the same done text. pcmMute writes bgmCopy and returns a length, with -1 meaning failure.
     * bgmCopy is then copied to bgm_mute.pcm, the base every later mix reads. show picks a
     * subtitle reload or the playback gate, and any failure posts onDubInfoLoadFailed, which ends
     * the activity.
     */
    public final void decodeBgmAndMute(String bgmPath, String bgmPcm, String bgmCopy, boolean show) {
        String result = FFmpegApiUtil.Mp3ToPcmFromJNI(bgmPath, bgmPcm);
        LogUtil.i("bgmDecode:" + bgmPath);
        if (!"Mp3toPcm Done".equals(result)) {
            result = MediaCodecUtils.mediaFormatToPCM(bgmPath, bgmPcm, null);
        }
        if ("Mp3toPcm Done".equals(result)) {
            bgmPcmLength = FileUtil.pcmMute(bgmPcm, bgmCopy);
            LogUtil.e("bgmPcmFileLen:" + bgmPcmLength);
            String bgmName = GlobalUtil.DUB_FILE_PATH + videoId + "/bgm_mute.pcm";
            FileUtil.checkFile(bgmName);
            int ret = FileUtil.CopyFile(bgmCopy, bgmName);
            if (bgmPcmLength != -1 && ret != -1) {
                if (show) {
                    handler.post(this::reloadSubTitles);
                } else {
                    markBgmReady();
                }
            } else {
                // The handler is read into a local before the null check and post.
                Handler temHandler = handler;
                if (null != temHandler) {
                    temHandler.post(this::onDubInfoLoadFailed);
                }
            }
        } else {
            AppLogger.log("Mp3toPcm失败 errmsg:" + result);
            GlobalUtil.sendErrorFailure(getApplicationContext(), ErrorMessageBuilder.build(videoName, videoId, result), "android音频解码失败(Mp3->PCM)", true);
            //背景音解码失败，提示退出，请重试
            Handler temHandler = handler;
            if (null != temHandler) {
                temHandler.post(this::onDubInfoLoadFailed);
            }
        }
    }

    /**
     * When no custom set is active this asks for the default subtitles by videoId, otherwise for
     * the set in subInfoId.
     */
    private void reloadSubTitles() {
        fetchCustomSubTitles(!isCustomSubTitle);
    }

    private void onDubInfoLoadFailed() {
        ToastUtil.show(this, "配音信息加载失败，请重试~");
        dismissLoadingDialog(false);
        finish();
    }

    /**
     * Called from the decode pool thread; tryStartPlayback is synchronized for that reason.
     */
    public void markBgmReady() {
        bgmReady = true;
        tryStartPlayback(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
    }

    /**
     * Reply to the points-amount request (message 7). On success, the server's message becomes the
     * body of a confirm dialog whose "进入" button opens the custom subtitle editor with the current
     * list and video. An expired token shows the login popup instead of leaving.
     */
    public final void handleRecordResult(String result) {
        dismissLoadingDialog(false);
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            String message = response.getMsg() == null ? "" : response.getMsg();
            GeneralUtils.showToastDialog(DubActivity.this, "当前配音正在进行中，确定放弃当前配音进入自定义字幕编辑？", message, "取消", "进入", this::onEditSubTitleConfirm);
        } else if (ApiResponse.TOKEN_EXPIRED_CODE.equals(response.getCode())) {
            ToastUtil.showLongToast("登录已过期，请重新登录!");
            new LoginPopupWindow(this).show(subTitleListView);
        } else {
            ToastUtil.show(this, response.getMsg());
        }
    }


    /**
     * The icon changes only when a player exists.
     */
    public final void playDubbing() {
        if (dubbingPlayer != null && dubbingPlayer.getMediaPlayer() != null) {
            dubbingPlayer.start();
            playImage.setImageResource(2131558865);
            LogUtil.i("开始播放");
        }
    }

    /**
     * Group dubs start at once. With more than one role the user picks a role first. With one role
     * or none, the popup opens only when coherent dubbing was already enabled; otherwise playback
     * starts as a solo dub.
     */
    public final void startDefaultDub() {
        draftType = 0;
        if (!TextUtils.isEmpty(groupId)) {
            playRequested = true;
            tryStartPlayback(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
        } else {
            if (subTitleRules.size() > 1) {
                dismissLoadingDialog(true);
                showCoherentDubPopup(subTitleRules);
            } else {
                if (GlobalName.canCoherentDud) {
                    dismissLoadingDialog(false);
                    showCoherentDubPopup(new ArrayList<>());
                } else {
                    playRequested = true;
                    tryStartPlayback(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
                }
            }
        }
    }

    /**
     * combine_info is the JSON written by saveDraftBox, with the user's own role first in
     * ruleInfo. For a stored dubType other than 2, the first role must belong to the current user
     * and the second becomes ruleInfo1, restoring dubType 1. A foreign or one-role draft restarts
     * as a fresh dub. An empty or missing role list returns before playRequested is set.
     */
    public final void restoreCombineDraft() {
        boolean exist = DraftDao.getInstance(getApplicationContext()).hasDraft(videoId, 1);
        if (exist) {
            File draftFile = new File(GlobalUtil.DRAFTS_BOX_PATH + videoId + "_combine");
            if (!draftFile.exists()) {
                //数据库有，文件没有，则删除数据库
                DraftDao.getInstance(getApplicationContext()).deleteDraft(videoId, "1");
            } else {
                DraftsBoxEntity draftsBoxEntity = DraftDao.getInstance(getApplicationContext()).getDraft(videoId, 1);
                String combineInfo = draftsBoxEntity.getCombine_info();
                DraftsBoxCombineEntity tempEntity = new Gson().fromJson(combineInfo, DraftsBoxCombineEntity.class);
                if (tempEntity.getDubType() != 2) {
                    List<Map<String, String>> ruleInfo = tempEntity.getRuleInfo();
                    if (ruleInfo == null || ruleInfo.isEmpty()) {
                        return;
                    }
                    Map<String, String> firstResult = ruleInfo.get(0);
                    if (!SettingUtil.getUserInfo(MyApplication.getContext()).getUserid().equals(firstResult.get("userId"))) {
                        ToastUtil.showLong(this, "该草稿不是当前用户的，自动开启新的配音！");
                        //用户不同，则开始新的配音
                        dubType = 0;
                        subInfoId = "";
                        startDefaultDub();
                        return;
                    } else {//userId相同，都是用户自己的
                        if (ruleInfo.size() <= 1) {
                            ToastUtil.show(this, "草稿加载失败，请重新开始配音！");
                            dubType = 0;
                            subInfoId = "";
                            startDefaultDub();
                            return;
                        }
                        ruleInfo1 = ruleInfo.get(1);
                        selfRuleInfo = firstResult;
                        ruleId = String.valueOf(DensityUtil.string2int(firstResult.get("ruleId")));
                        dubType = 1;//合配
                        subInfoId = draftsBoxEntity.getSub_infoId();
                    }
                } else {
                    // For dubType 2, Gson may have stored ruleId as a decimal such as "3.0", and
                    // replacing ".0" turns it back into "3". The first role must be the user's.
                    // Every non-user role fills ruleInfo1 and then ruleInfo2 in order; the user's
                    // role sets selfRuleInfo and ruleId.
                    List<Map<String, String>> ruleInfo = tempEntity.getRuleInfo();
                    if (ruleInfo == null) {
                        return;
                    }
                    String userId = SettingUtil.getUserInfo(MyApplication.getContext()).getUserid();
                    int temIndex = 0;
                    for (int i = 0; i < ruleInfo.size(); i++) {
                        Map<String, String> map = ruleInfo.get(i);
                        if (i == 0 && !userId.equals(map.get("userId"))) {
                            ToastUtil.showLong(this, "该草稿不是当前用户的，开启新的配音！");
                            //用户不同，则开始新的配音
                            dubType = 0;
                            subInfoId = "";
                            startDefaultDub();
                            return;
                        }
                        String temId = map.get("ruleId") != null ? map.get("ruleId").replace(".0", "") : "";
                        map.put("ruleId", temId);
                        if (!userId.equals(map.get("userId"))) {
                            if (temIndex == 0) {
                                ruleInfo1 = map;
                            } else if (temIndex == 1) {
                                ruleInfo2 = map;
                            }
                            temIndex++;
                        } else {//userId相同，都是用户自己的
                            selfRuleInfo = map;
                            ruleId = String.valueOf(DensityUtil.string2int(temId));
                        }
                    }
                    dubType = 2;//二合一数据合并
                    subInfoId = draftsBoxEntity.getSub_infoId();
                }
                // Recordings are copied only when the draft row and folder both exist. Playback
                // below is requested either way, so a missing draft simply becomes an empty dub.
                File dubFile = new File(GlobalUtil.DUB_FILE_PATH + videoId);
                if (!dubFile.exists()) {
                    dubFile.mkdirs();
                }
                draftFile.listFiles((dir, name) -> copyCombinedRecordedPcm(dir, name));
            }
        }
        //播放
        playRequested = true;
        tryStartPlayback(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
    }

    /**
     * Restores a normal draft by copying its numbered recordings into the dub folder and marking
     * those subtitles done. dubType becomes 0 whether or not a draft was found.
     */
    public final void loadDraftsAndStart() {
        boolean exist = DraftDao.getInstance(getApplicationContext()).hasDraft(videoId, 0);
        if (exist) {
            File draftFile = new File(GlobalUtil.DRAFTS_BOX_PATH + videoId);
            if (!draftFile.exists()) {
                //数据库有，文件没有，则删除数据库
                DraftDao.getInstance(getApplicationContext()).deleteDraft(videoId, "0");
            } else {
                DraftsBoxEntity draftsBoxEntity = DraftDao.getInstance(getApplicationContext()).getDraft(videoId, 0);
                if (draftsBoxEntity != null) {
                    subInfoId = draftsBoxEntity.getSub_infoId();
                }
                File dubFile = new File(GlobalUtil.DUB_FILE_PATH + videoId);
                if (!dubFile.exists()) {
                    dubFile.mkdirs();
                }
                draftFile.listFiles((dir, name) -> copyDraftRecording(dir, name));
            }
        }
        //播放
        dubType = 0;
        playRequested = true;
        tryStartPlayback(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
    }

    private boolean copyDraftRecording(File dir, String name) {
        if (GlobalUtil.isNumberPcm(name)) {
            FileUtil.CopyFile(dir.getAbsolutePath() + "/" + name, GlobalUtil.DUB_FILE_PATH + videoId + "/" + name);
            int temIndex = Integer.parseInt(name.split(".pcm")[0]);
            subTitleEntities.get(temIndex).setProgress(100);
            subTitleEntities.get(temIndex).setRecord(true);
            subTitleEntities.get(temIndex).setAnim(2);
            return true;
        }
        return false;
    }

    /**
     * Copies numbered recordings into the join cache folder. It returns false for every name, so
     * listFiles is used only for the copying.
     */
    public static boolean copyDraftFile(String temDir, File dir, String name) {
        if (GlobalUtil.isNumberPcm(name)) {
            FileUtil.CopyFile(dir.getAbsolutePath() + "/" + name, temDir + "/" + name);
        }
        return false;
    }

    /**
     * Combine types 1 and 2 write to the "_combine" sibling folder, all others to the plain draft
     * folder. Returning true for copied files lets saveDraftBox use the array length as the count
     * of recorded segments.
     */
    private boolean copyDraftFileForCombine(String temDir, File dir, String name) {
        if (GlobalUtil.isNumberPcm(name)) {//将pcm文件保存
            if (dubType == 1 || dubType == 2) {
                FileUtil.CopyFile(dir.getAbsolutePath() + "/" + name, temDir + "_combine/" + name);
            } else {
                FileUtil.CopyFile(dir.getAbsolutePath() + "/" + name, temDir + "/" + name);
            }
            return true;
        }
        return false;
    }

    /**
     * Built once, with items chosen by the dubType at that moment: continue, then "添加到草稿箱" for
     * types without a draft rule, then leave. onExitListItemClick tells the two layouts apart by
     * the item count, so the order here must match it.
     */
    public final void showExitDialog() {
        if (exitDialog == null) {
            exitDialogBuilder = new DubExitDialog.Builder(this);
            ArrayList<String> list = new ArrayList<>();
            list.add("继续配音");
            if (dubType == 3 || dubType == 4) {
                exitDialogBuilder.setTitle("您还没有完成配音，是否继续配音？(直接退出合配录音将被缓存，有效期3天)");
            } else if (dubType == 7) {
                exitDialogBuilder.setTitle("比赛作品，不能存草稿哦！是否确定退出？");
            } else if (dubType == 8) {
                exitDialogBuilder.setTitle("您还没有完成配音，是否继续配音？");
            } else if (dubType == 9) {
                //连贯配，不让存草稿
                exitDialogBuilder.setTitle("您还没有完成配音，是否继续配音？");
            } else {
                list.add("添加到草稿箱");
                exitDialogBuilder.setTitle("您还没有完成配音，是否继续配音？");
            }
            list.add("直接返回");
            exitDialogBuilder.setListData(list);
            exitDialog = exitDialogBuilder.create();
            exitDialogBuilder.setListListener(this::onExitListItemClick);
        }
        exitDialog.show();
    }

    /**
     * A draft is listed only if its database row exists and its folder holds at least one file.
     * Its time is taken from the folder's last change, and at most two entries come back, normal
     * first and then combine.
     */
    @NonNull
    public final List<DraftsBoxEntity> loadDraftBoxEntries() {
        List<DraftsBoxEntity> draftsList = new ArrayList<>();
        DraftsBoxEntity draftsBoxEntity = DraftDao.getInstance(getApplicationContext()).getDraft(videoId, 0);
        if (draftsBoxEntity != null) {
            File file = new File(GlobalUtil.DRAFTS_BOX_PATH + videoId);
            if (file.exists()) {
                String[] recordersFiles = file.list();
                if (recordersFiles != null && recordersFiles.length > 0) {
                    draftsBoxEntity.setCreate_time(file.lastModified());
                    draftsList.add(draftsBoxEntity);
                }
            }
        }
        // 合配草稿
        draftsBoxEntity = DraftDao.getInstance(getApplicationContext()).getDraft(videoId, 1);
        if (draftsBoxEntity != null) {
            File file = new File(GlobalUtil.DRAFTS_BOX_PATH + videoId + "_combine");
            if (file.exists()) {
                String[] recordersFiles = file.list();
                if (recordersFiles != null && recordersFiles.length > 0) {
                    draftsBoxEntity.setCreate_time(file.lastModified());
                    draftsList.add(draftsBoxEntity);
                }
            }
        }
        return draftsList;
    }

    /**
     * Shows the partner roles left after the user picked one. With one role both name slots show
     * it: the first target confirms a combine dub without a friend, and the second invites a
     * friend (inviteType 1). With two roles each slot invites a friend (inviteType 2 and 3), and
     * the next button stays grey and unclickable until onActivityResult fills both. Any other
     * count shows only the cancel and next buttons.
     */
    public final void showInvitePopup(List rules) {
        if (invitePopup == null) {
            if (rules == null || rules.isEmpty()) {
                return;
            }
            View inviteView = View.inflate(this, 2131493739, null);
            TextView mTitle = inviteView.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);//标题
            TextView firstRule = inviteView.findViewById(2131298436);//第一个角色名字
            TextView secondRule = inviteView.findViewById(2131298437);//第二个角色名字
            TextView cancelSelect = inviteView.findViewById(2131298117);//取消选择
            TextView nextButton = inviteView.findViewById(2131298365);//下一步按钮
            invitePopup = new PopupWindow(inviteView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            invitePopup.setAnimationStyle(2131821334);
            invitePopup.setTouchable(true);
            invitePopup.setFocusable(false);
            invitePopup.setOutsideTouchable(false);
            invitePopup.setOnDismissListener(this::onInvitePopupDismiss);
            // Missing ruleSex counts as female in this popup; only "1" reads as male.
            if (rules.size() == 1) {
                Map temMap = (Map) rules.get(0);
                String ruleSex = temMap.get("ruleSex") == null ? "" : temMap.get("ruleSex").toString();
                String sex = "1".equals(ruleSex) ? "男" : "女";
                String temName = "(" + sex + ")  " + temMap.get("ruleName").toString();
                firstRule.setText(temName);
                secondRule.setText(temName);
                mTitle.setText("您想让谁来参与合配？");
                ruleInfo1 = temMap;
                inviteView.findViewById(2131297384).setOnClickListener(view -> onSelfInviteConfirm(view));
                inviteView.findViewById(2131297385).setOnClickListener(view -> onSelectRule1Friend(temMap, temName, view));
            } else if (rules.size() == 2) {
                mTitle.setText("选择邀请好友来配音");
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setTextColor(getResources().getColor(2131099953));
                nextButton.setClickable(false);
                for (int i = 0; i < rules.size(); i++) {
                    Map temMap = (Map) rules.get(i);
                    String sex = temMap.get("ruleSex").toString();
                    sex = "1".equals(sex) ? "男" : "女";
                    String temName = "(" + sex + ")  " + temMap.get("ruleName").toString();
                    if (i == 0) {
                        firstRule.setText(temName);
                        inviteView.findViewById(2131297087).setVisibility(View.VISIBLE);
                        TextView unSelect = inviteView.findViewById(2131298454);
                        unSelect.setText("点击邀请");
                        ruleInfo1 = temMap;
                        inviteView.findViewById(2131297384).setOnClickListener(view -> onSelectRule2Friend(temName, view));
                    } else if (i == 1) {
                        secondRule.setText(temName);
                        ruleInfo2 = temMap;
                        inviteView.findViewById(2131297385).setOnClickListener(view -> onSelectRule3Friend(temName, view));
                    }
                }
            }
            cancelSelect.setOnClickListener(view -> onInviteCancelClick(view));
            nextButton.setOnClickListener(view -> onInviteStartClick(view));
            invitePopup.showAtLocation(subTitleListView, Gravity.BOTTOM, 0, 0);
        } else {
            invitePopup.dismiss();
            invitePopup.showAtLocation(subTitleListView, Gravity.BOTTOM, 0, 0);
        }
        PopUpWindowUtil.setBackgroundAlpha(DubActivity.this, 0.7f);
    }

    /**
     * inviteType records which slot asked, so onActivityResult knows where to put the friend.
     * Request code 100 is the one onActivityResult checks.
     */
    private void onSelectRule3Friend(String temName, View view) {
        inviteType = 3;
        FansSelectActivity.startForResult(this, "把\"" + temName + "\"指定给", 100, true);
    }

    private void onSelectRule2Friend(String temName, View view) {
        inviteType = 2;
        FansSelectActivity.startForResult(this, "把\"" + temName + "\"指定给", 100, true);
    }

    /**
     * Sets ruleInfo1 again only if a cancel cleared it after the popup was built.
     */
    private void onSelectRule1Friend(Map temMap, String temName, View view) {
        inviteType = 1;
        if (ruleInfo1 == null) {
            ruleInfo1 = temMap;
        }
        FansSelectActivity.startForResult(this, "把\"" + temName + "\"指定给", 100, true);
    }

    /**
     * Starts a two-partner invite dub; the button becomes clickable only after both slots hold
     * different users.
     */
    private void onInviteStartClick(View view) {
        dubType = 2;
        invitePopup.dismiss();
        playRequested = true;
        tryStartPlayback(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
    }

    /**
     * For the one-role invite, cancel drops the chosen friend and resets the slot to its invite
     * placeholder. Otherwise it closes the popup and reopens the role picker, if one was built.
     */
    private void onInviteCancelClick(View view) {
        if (inviteType == 1) {//取消后就变成公开配音
            inviteType = -1;
            ruleInfo1 = null;
            if (invitePopup != null) {
                View v = invitePopup.getContentView();
                v.findViewById(2131297384).setVisibility(View.VISIBLE);
                v.findViewById(2131298365).setVisibility(View.GONE);
                CircleImageView camera_bt = v.findViewById(2131297088);
                TextView nickName = v.findViewById(2131298455);
                camera_bt.setImageResource(2131558533);
                nickName.setText("点击邀请");
            }
        } else {
            invitePopup.dismiss();
            if (coherentDubPopup != null) {
                showCoherentDubPopup(null);
            }
        }
    }

    /**
     * Dropping the reference makes the next showInvitePopup build a fresh popup from the rules it
     * is given.
     */
    private void onInvitePopupDismiss() {
        PopUpWindowUtil.setBackgroundAlpha(DubActivity.this, 1.0f);
        invitePopup.setContentView(null);
        invitePopup = null;
    }

    /**
     * The three role handlers do the same thing. Each makes the tapped role the user's own and
     * passes its index, so the invite popup lists only the other roles.
     */
    private void onCoherentRule1Click(String ruleId, Map temMap, List rules, int index, View view) {
        coherentDubPopup.dismiss();
        this.ruleId = ruleId;
        selfRuleInfo = temMap;
        showNextInvitePopup(rules, index);
    }

    private void onCoherentRule2Click(String ruleId, Map temMap, List rules, int index, View view) {
        coherentDubPopup.dismiss();
        this.ruleId = ruleId;
        selfRuleInfo = temMap;
        showNextInvitePopup(rules, index);
    }

    private void onCoherentRule3Click(String ruleId, Map temMap, List rules, int index, View view) {
        coherentDubPopup.dismiss();
        this.ruleId = ruleId;
        selfRuleInfo = temMap;
        showNextInvitePopup(rules, index);
    }

    //连贯配
    public final void showCoherentDubPopup(List rules) {
        // Coherent dubbing is enabled at random. When not already on, a draw from 0 to 99 below 3,
        // about 3 percent, combined with a stored level of 8 or more, turns it on. The global flag
        // then stays on for later popups. An empty role list without the flag shows nothing; with
        // the flag, only the solo and coherent choices appear. Up to three roles get rows, and a
        // ruleSex of "0" reads as female.
        if (coherentDubPopup == null) {
            if (rules == null) {
                return;
            }
            if (!GlobalName.canCoherentDud) {
                Random rand = new Random();
                int num = rand.nextInt(100);
                GlobalName.canCoherentDud = num < 3 && SPUtils.getInstance("userInfo").getInt("level", 1) >= 8;
            }
            if (rules.isEmpty() && !GlobalName.canCoherentDud) {
                return;
            }
            View inviteView = View.inflate(this, 2131493740, null);
            TextView first = inviteView.findViewById(2131298428);//第一个角色名字
            TextView second = inviteView.findViewById(2131298429);//第二个角色名字
            TextView cancelSelect = inviteView.findViewById(2131298117);//取消选择
            if (rules.isEmpty()) {
                TextView tipsResult = inviteView.findViewById(2131298441);
                tipsResult.setText("您可以选择配音方式");
                first.setVisibility(View.GONE);
                second.setVisibility(View.GONE);
            }
            coherentDubPopup = new PopupWindow(inviteView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            coherentDubPopup.setAnimationStyle(2131821333);
            coherentDubPopup.setTouchable(true);
            coherentDubPopup.setFocusable(false);
            coherentDubPopup.setOutsideTouchable(false);
            coherentDubPopup.setOnDismissListener(this::onCoherentPopupDismiss);
            for (int i = 0; i < rules.size(); i++) {
                Map temMap = (Map) rules.get(i);
                String ruleSex = temMap.get("ruleSex").toString();
                String temId = temMap.get("ruleId").toString();
                String ruleName = temMap.get("ruleName").toString();
                String result = ruleName + "  (" + ("0".equals(ruleSex) ? "女" : "男") + ")";
                int index = i;

                if (i == 0) {
                    first.setText(result);
                    //点击选择
                    first.setOnClickListener(view -> onCoherentRule1Click(temId, temMap, rules, index, view));
                } else if (i == 1) {
                    second.setText(result);
                    //点击选择
                    second.setOnClickListener(view -> onCoherentRule2Click(temId, temMap, rules, index, view));
                } else if (i == 2) {
                    TextView mTextView = inviteView.findViewById(2131298430);
                    mTextView.setText(result);
                    //显示第三行
                    mTextView.setVisibility(View.VISIBLE);
                    //点击选择
                    mTextView.setOnClickListener(view -> onCoherentRule3Click(temId, temMap, rules, index, view));
                }
            }
            //点单人公开配音
            inviteView.findViewById(2131298431).setOnClickListener(view -> onSoloDubClick(view));
            //是否弹出了连贯配入口
            if (GlobalName.canCoherentDud) {
                LogUtil.i("可开启连贯配");
                View coherentEntry = inviteView.findViewById(2131298189);
                coherentEntry.setVisibility(View.VISIBLE);
                coherentEntry.setOnClickListener(view -> onCoherentDubClick(view));
            }
            cancelSelect.setOnClickListener(view -> onCoherentCancelClick(view));
            coherentDubPopup.showAtLocation(subTitleListView, Gravity.BOTTOM, 0, 0);
        } else {
            coherentDubPopup.dismiss();
            coherentDubPopup.showAtLocation(subTitleListView, Gravity.BOTTOM, 0, 0);
        }
        PopUpWindowUtil.setBackgroundAlpha(DubActivity.this, 0.7f);
    }

    /**
     * Coherent dubbing drops every role choice and switches to dubType 9 before requesting
     * playback.
     */
    private void onCoherentDubClick(View view) {
        if (ruleInfo1 != null) {
            ruleInfo1 = null;
        }
        if (ruleInfo2 != null) {
            ruleInfo2 = null;
        }
        ruleId = null;
        dubType = 9;
        coherentDubPopup.dismiss();
        playRequested = true;
        tryStartPlayback(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
    }

    /**
     * Cancelling the role choice leaves the dub screen entirely.
     */
    private void onCoherentCancelClick(View view) {
        coherentDubPopup.dismiss();
        finish();
    }

    private void onCoherentPopupDismiss() {
        PopUpWindowUtil.setBackgroundAlpha(DubActivity.this, 1.0f);
    }

    /**
     * Solo dubbing drops every role choice and plays as an ordinary dub.
     */
    private void onSoloDubClick(View view) {
        if (ruleInfo1 != null) {
            ruleInfo1 = null;
        }
        if (ruleInfo2 != null) {
            ruleInfo2 = null;
        }
        ruleId = null;
        dubType = 0;
        coherentDubPopup.dismiss();
        playRequested = true;
        tryStartPlayback(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
    }

    /**
     * Removes the chosen role and keeps the rest in order. For example, rules A, B and C with
     * selectIndex 1 give A and C to the invite popup.
     */
    public final void showNextInvitePopup(@NonNull List rules, int selectIndex) {
        if (rules.size() < 1) {
            return;
        }
        List mList = new ArrayList<>();
        for (int i = 0; i < rules.size(); i++) {
            if (i != selectIndex) {
                mList.add(rules.get(i));
            }
        }
        showInvitePopup(mList);
    }

    /**
     * Starts a combine dub (dubType 1) with the role the user picked and the single partner role
     * in ruleInfo1.
     */
    private void onSelfInviteConfirm(View view) {
        invitePopup.dismiss();
        dubType = 1;
        playRequested = true;
        tryStartPlayback(GlobalUtil.DUB_FILE_PATH + videoId + "/video.mp4");
    }

    /**
     * A focusable popup a third of the display wide, placed left of the anchor by the anchor's
     * width plus 30 px. The screen is dimmed while it shows, and its dismiss listener undoes the
     * dim.
     */
    public final void showSubTitleMenu(View anchor, String subTitleId) {
        View popupView = View.inflate(this, 2131493734, null);
        PopupWindow mPopupWindow = new PopupWindow(popupView, DensityUtil.getDisplayWidth(this) / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout reportItem = popupView.findViewById(2131297203);
        reportItem.setOnClickListener(view -> onSubTitleReportClick(mPopupWindow, subTitleId, view));
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOnDismissListener(this::hideDimOverlay);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.showAsDropDown(anchor, -anchor.getWidth() - 30, 0);
        PopUpWindowUtil.setBackgroundAlpha(DubActivity.this, 0.7f);
        findViewById(2131298641).setVisibility(View.VISIBLE);
    }

    private void hideDimOverlay() {
        PopUpWindowUtil.setBackgroundAlpha(DubActivity.this, 1.0f);
        findViewById(2131298641).setVisibility(View.GONE);
    }

    private void onSubTitleReportClick(PopupWindow window, String subTitleId, View view) {
        window.dismiss();
        pauseDubbing();
        showReportPopup(subTitleId);
    }

    /**
     * The submit callback carries the user's error text along with the subtitle id taken when the
     * menu opened.
     */
    public final void showReportPopup(String subTitleId) {
        new DubReportPopupWind(this, new DubReportPopupWind.OnCallBack() {
            @Override
            public void onDismiss() {
                findViewById(2131298641).setVisibility(View.GONE);
            }

            @Override
            public void onSubmit(String result) {
                submitSubTitleReport(result, subTitleId);
            }
        }).show(subTitleListView);
        findViewById(2131298641).setVisibility(View.VISIBLE);
    }

    /**
     * 提交字幕有误
     */
    public final void submitSubTitleReport(String errorContent, String subTitleId) {
        // The reply arrives as message 4, which closes the dialog and calls handleReportResult.
        try {
            showLoadingDialog("反馈内容提交中...", false);
            ApiResponse request = new ApiResponse();
            request.putParam("token", SettingUtil.getUserInfo(MyApplication.getContext()).getUserToken());
            request.putParam("currentTime", GlobalUtil.getCurrentTime());
            request.putParam("subTitleId", subTitleId);
            request.putParam("errorDesc", errorContent);
            HttpUtil.sendPostEncode(request.buildParams(), "https://api.dubbing-app.example/api/app/vshow/subTitleReport", handler, 4, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog(false);
        }
    }

    /**
     * Code 333 is the recording permission. When granted, the user is asked to tap record again,
     * because the recording that needed it is not restarted here. When denied, a dialog offers to
     * open the system settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 333://录音授权相关
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showLong(this, "已获得录音权限，请重新点击录音按钮开始配音!");
                } else {
                    showPermissionDialog(getResources().getString(2131755920));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Cannot be cancelled from outside, so the user has to pick settings or cancel.
     */
    public final void showPermissionDialog(String title) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(this)
                .setIsCancelable(false)
                .setMessage(title)
                .setPositiveButton("去设置", (dialog, which) -> {
                    PermissionUtils.jumpToSetting(this);
                    dialog.dismiss();
                })
                .setNegativeButton("取消", DubActivity::cancelDialog);
        builder.create().show();
    }

    public static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The selector returns a subtitle set id, the videoId for the default set, or empty to request
     * a new custom set.
     */
    public final void showSubTitleSelector() {
        DubSubTitleSelectPopupWind subTitlePopup = new DubSubTitleSelectPopupWind(this, videoId, videoName);
        subTitlePopup.setClickListener(subTitleId -> onSubTitleSelected(subTitleId));
        subTitlePopup.show(subTitleListView);
    }

    /**
     * An empty id checks points, which may lead to the editor. Choosing the default set only
     * reloads when a custom set is active. Choosing another custom set reloads unless it is
     * already in use. Every reload leaves draft mode, because the folder wipe discards the
     * recordings.
     */
    private void onSubTitleSelected(String subTitleId) {
        if (TextUtils.isEmpty(subTitleId)) {
            fetchIntegralAmount();
        } else {
            if (subTitleId.equals(videoId)) {
                //默认字幕
                if (isCustomSubTitle) {
                    subInfoId = "";
                    isCustomSubTitle = false;
                    isDraft = false;
                    resetAndReload();
                } else {
                    ToastUtil.showToast("当前使用的字幕已是默认字幕！");
                }
            } else {
                //规定使用哪个自定义字幕
                if (TextUtils.isEmpty(subInfoId) || !subInfoId.equals(subTitleId)) {
                    subInfoId = subTitleId;
                    isCustomSubTitle = true;
                    isDraft = false;
                    resetAndReload();
                } else {
                    ToastUtil.showToast("不必重复选择该字幕！");
                }
            }
        }
    }

    /**
     * Order matters: the sync timer stops and the player resets before it is released, and
     * prepareDubFiles then wipes recordings and starts the decode that refetches subtitles.
     */
    public final void resetAndReload() {
        resetPlayback();
        releaseDubbingPlayer();
        subTitleListView.setSelection(0);
        prepareDubFiles();
    }

    /**
     * The timer is nulled as well as cancelled because a cancelled java.util.Timer cannot schedule
     * again; startSyncTimer creates a new one when it finds null.
     */
    public final void resetPlayback() {
        isSeeking = false;
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
        progressTimer = null;
        progressTask = null;
        if (dubbingPlayer != null && dubbingPlayer.getMediaPlayer() != null) {
            dubbingPlayer.reset();
        }
    }

    /**
     * Stopping happens only when a media player exists; otherwise the reference is kept.
     */
    public final void releaseDubbingPlayer() {
        if (dubbingPlayer != null && dubbingPlayer.getMediaPlayer() != null) {
            dubbingPlayer.stop();
            dubbingPlayer = null;
        }
    }

    /**
     * Handles the friend picker. For inviteType 1 and 3 the friend fills one name slot and is
     * rejected if the other slot already shows the same user name; inviteType 2 fills the other
     * slot the same way. In the two-role case the next button turns blue and clickable once the
     * opposite slot no longer shows its invite placeholder. The chosen user's id, name and avatar
     * are written into the matching role map.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null && invitePopup != null) {
                String jsonData = data.getStringExtra("userInfo");
                if (!TextUtils.isEmpty(jsonData)) {
                    View v = invitePopup.getContentView();
                    FansOrFollowEntity entity = new Gson().fromJson(jsonData, FansOrFollowEntity.class);
                    if (inviteType == 1 || inviteType == 3) {
                        TextView otherNameText = v.findViewById(2131298454);//另一个角色指定的用户
                        if (otherNameText.getText().toString().equals(entity.getUserName())) {
                            ToastUtil.show(this, "不同角色请邀请不同的用户一起配~");
                            return;
                        }
                        CircleImageView avatarImage = v.findViewById(2131297088);
                        TextView nameText = v.findViewById(2131298455);
                        String userName = entity.getUserName() == null ? "" : entity.getUserName();
                        String headImg = entity.getHeadPicture() == null ? "" : entity.getHeadPicture();
                        GlobalUtil.imageLoad(avatarImage, "https://media.dubbing-app.example" + headImg);
                        nameText.setText(userName);
                        if (inviteType == 3) {
                            if (!"点击邀请".equals(((TextView) v.findViewById(2131298454)).getText().toString())) {
                                TextView nextBtn = v.findViewById(2131298365);
                                nextBtn.setTextColor(getResources().getColor(com.tencent.qcloud.tuicore.R.color.mainBlue));
                                nextBtn.setClickable(true);
                            }
                            //角色二指定这个人
                            ruleInfo2.put("userId", entity.getUserId());
                            ruleInfo2.put("userName", userName);
                            ruleInfo2.put("headPicture", headImg);
                        } else {
                            ((TextView) v.findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title)).setText("邀请好友来配音");
                            v.findViewById(2131297384).setVisibility(View.GONE);
                            v.findViewById(2131298365).setVisibility(View.VISIBLE);
                            //角色一指定这个人
                            ruleInfo1.put("userId", entity.getUserId());
                            ruleInfo1.put("userName", userName);
                            ruleInfo1.put("headPicture", headImg);
                        }
                    } else if (inviteType == 2) {
                        TextView otherNameText = v.findViewById(2131298455);//另一个角色指定的用户
                        if (otherNameText.getText().toString().equals(entity.getUserName())) {
                            ToastUtil.show(this, "不同角色请邀请不同的用户一起配~");
                            return;
                        }
                        CircleImageView avatarImage = v.findViewById(2131297087);
                        TextView nameText = v.findViewById(2131298454);
                        String userName = entity.getUserName() == null ? "" : entity.getUserName();
                        String headImg = entity.getHeadPicture() == null ? "" : entity.getHeadPicture();
                        GlobalUtil.imageLoad(avatarImage, "https://media.dubbing-app.example" + headImg);
                        nameText.setText(userName);
                        if (!"点击邀请".equals(((TextView) v.findViewById(2131298455)).getText().toString())) {
                            TextView nextBtn = v.findViewById(2131298365);
                            nextBtn.setTextColor(getResources().getColor(com.tencent.qcloud.tuicore.R.color.mainBlue));
                            nextBtn.setClickable(true);
                        }
                        //角色一指定这个人
                        ruleInfo1.put("userId", entity.getUserId());
                        ruleInfo1.put("userName", userName);
                        ruleInfo1.put("headPicture", headImg);
                    }
                }
            }
        }
    }

    /**
     * Back always goes through the exit dialog, which decides about drafts.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The ids match fields bound in bindViews and the footer button from refreshDubList. The edit
     * button pauses, opens the subtitle selector and stores that the guide was seen. The play icon
     * toggles playback and also stops any coherent recording when pausing, and the next buttons
     * run the completion check.
     */
    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case 2131296776:
                pauseDubbing();
                showSubTitleSelector();
                SPUtils.getInstance().put("FirstUseDiySub", false);
                guideView.setVisibility(View.GONE);
                break;
            case 2131296790:
                toggleControlPanel();
                break;
            case 2131296990://退出
                showExitDialog();
                break;
            case 2131297076://播放
                if (dubbingPlayer != null) {
                    if (dubbingPlayer.isPlay()) {
                        pauseDubbing();
                        if (coherentDubView != null) {
                            coherentDubView.stopRecord();
                        }
                    } else {
                        playDubbing();
                    }
                }
                break;
            case 2131298144:
            case 2131298540:
                continueDubbing();
                break;
            default:
                break;
        }
    }

    /**
     * The icon and the coherent recorder are reset even when no player exists, so this is safe to
     * call before setup.
     */
    public final void pauseDubbing() {
        if (dubbingPlayer != null && dubbingPlayer.getMediaPlayer() != null) {
            if (dubbingPlayer.isPlay()) {
                dubbingPlayer.pause();
            }
        }
        playImage.setImageResource(2131558867);
        if (coherentDubView != null) {
            coherentDubView.stopRecord();
        }
    }

    /**
     * Built during construction on the main thread, so callbacks posted from downloads and pool
     * threads run there. what 0 closes the dialog and shows a generic error toast; the other codes
     * route each request's reply text to its parser.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 7:
                    handleRecordResult(msg.obj.toString());
                    break;
                case 5:
                    showTranslateResult(msg.obj.toString());
                    break;
                case 0:
                    dismissLoadingDialog(false);
                    ToastUtil.show(DubActivity.this, 2131755843);
                    break;
                case 3:
                    handleDubVideoInfo(msg.obj.toString());
                    break;
                case 6:
                    handleDubReadyResponse(msg.obj.toString());
                    break;
                case 4:
                    dismissLoadingDialog(false);
                    handleReportResult(msg.obj.toString());
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * destroyed is set first so the countdown loop, progress runnable and sync timer stop, and
     * pending handler work is removed so posted starts do nothing. saveDraftCache runs before
     * deleteDubCache because it copies from the folder that deleteDubCache then removes.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        dismissLoadingDialog(false);
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
        releaseDubbingPlayer();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (audioManager != null) {
            audioManager.release();
            audioManager = null;
        }
        if (coherentDubPopup != null && coherentDubPopup.isShowing()) {
            coherentDubPopup.dismiss();
            coherentDubPopup = null;
        }
        if (invitePopup != null && invitePopup.isShowing()) {
            invitePopup.dismiss();
            invitePopup = null;
        }
        if (dubListAdapter != null) {
            dubListAdapter.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
            exitDialogBuilder = null;
        }
        dismissLoadingDialog(false);
        if (coherentDubView != null) {
            coherentDubView.onDestroy();
        }
        dubListAdapter = null;
        if (subTitleListView != null) {
            subTitleListView.removeFooterView(footerView);
            subTitleListView.setOnReboundFinishedListener(null);
        }
        EventBus.getDefault().unregister(this);
        if (!isDubFinished) {
            saveDraftCache();
        }
        deleteDubCache();
        super.onDestroy();
    }

    /**
     * Saves join recordings for types 3 and 4 only. The cache folder keyed by sponsor and user is
     * created, emptied, then refilled with the current numbered PCM files, which
     * copyCacheRecordings reads back on the next join.
     */
    public final void saveDraftCache() {
        if (dubType == 3 || dubType == 4) {
            //开始存草稿
            final String temDir = GlobalUtil.CACHE_DRAFTS_BOX + sponsorId + "_" + SettingUtil.getUserId();
            FileUtil.createOrExistsDir(temDir);
            FileUtil.deleteDir(temDir);
            File file = new File(GlobalUtil.DUB_FILE_PATH + videoId);
            file.listFiles((dir, name) -> copyDraftFile(temDir, dir, name));
            LogUtil.i("储存合配草稿完成!");
        }
    }

    /**
     * Combine types 1 and 2 use the "_combine" folder and database dub_type 1; others use the
     * plain folder and dub_type 0. The folder is emptied and refilled, and current_dub is the
     * number of recordings copied. combine_info puts the user's role first with the current user's
     * details, which restoreCombineDraft expects. Nothing is stored when no subtitles are loaded.
     */
    public final void saveDraftBox(String copyVideoId, String bgMusicPath) {
        String boxPath = GlobalUtil.DRAFTS_BOX_PATH + copyVideoId;
        File dubFile = new File(GlobalUtil.DUB_FILE_PATH + copyVideoId);
        ContentValues values = new ContentValues();

        File coverFile;
        if (dubType == 1 || dubType == 2) {
            File combineFile = new File(boxPath + "_combine");
            if (!combineFile.exists()) {
                combineFile.mkdirs();
            }
            coverFile = new File(boxPath + "_combine" + "/cover.jpg");
            FileUtil.deleteDir(combineFile);
        } else {
            File boxFile = new File(boxPath);
            if (!boxFile.exists()) {
                boxFile.mkdirs();
            }
            FileUtil.deleteDir(boxFile);
            coverFile = new File(boxPath + "/cover.jpg");
        }
        File[] files = dubFile.listFiles((dir, name) -> copyDraftFileForCombine(boxPath, dir, name));
        if (subTitleEntities != null && subTitleEntities.size() != 0) {
            values.put("video_name", videoName);
            values.put("max_dub", subTitleEntities.size());
            values.put("audio_path", bgMusicPath);
            if (files != null) {
                values.put("current_dub", files.length);
            } else {
                values.put("current_dub", 0);
            }
            values.put("video_id", copyVideoId);
            if (!TextUtils.isEmpty(subInfoId)) {
                values.put("sub_infoId", subInfoId);
            }
            if (dubType == 1 || dubType == 2) {
                Map mainInfo = new HashMap<>();
                List ruleInfo = new ArrayList<>();
                if (ruleInfo1 != null) {
                    ruleInfo.add(ruleInfo1);
                }
                if (ruleInfo2 != null) {
                    ruleInfo.add(ruleInfo2);
                }
                if (selfRuleInfo != null) {
                    //自己的角色信息改为当前用户，放在最前面
                    UserInfo userInfo = SettingUtil.getUserInfo(MyApplication.getContext());
                    selfRuleInfo.put("userId", userInfo.getUserid());
                    selfRuleInfo.put("userName", userInfo.getUsername());
                    selfRuleInfo.put("headPicture", userInfo.getPortrait());
                    ruleInfo.add(0, selfRuleInfo);
                }
                mainInfo.put("ruleInfo", ruleInfo);
                mainInfo.put("dubType", dubType);
                values.put("combine_info", new Gson().toJson(mainInfo));
                values.put("dub_type", 1);
            } else {
                values.put("combine_info", "");
                values.put("dub_type", 0);
            }
            // When the cover is missing, the database write waits inside the download callback and
            // may land after the activity has finished; otherwise the row is inserted or updated
            // at once.
            if (!coverFile.exists()) {
                HttpUtil.downLoadFile("https://media.dubbing-app.example" + coverPath, coverFile.getAbsolutePath(), new MyFileCallBack() {
                    @Override
                    public void onResponse(File file, int id) {
                        values.put("cover_path", file.getAbsolutePath());
                        if (DraftDao.getInstance(getApplicationContext()).hasDraft(copyVideoId, dubType == 1 || dubType == 2 ? 1 : 0)) {
                            DraftDao.getInstance(getApplicationContext()).updateDraft(values, "video_id=" + copyVideoId + " and dub_type=" + (dubType == 1 || dubType == 2 ? 1 : 0), null);
                        } else {
                            DraftDao.getInstance(getApplicationContext()).insertDraft(values);
                            LogUtil.i("储存完毕");
                        }
                    }
                });
            } else {
                values.put("cover_path", coverFile.getAbsolutePath());
                if (DraftDao.getInstance(getApplicationContext()).hasDraft(copyVideoId, dubType == 1 || dubType == 2 ? 1 : 0)) {
                    DraftDao.getInstance(getApplicationContext()).updateDraft(values, "video_id=" + copyVideoId + " and dub_type=" + (dubType == 1 || dubType == 2 ? 1 : 0), null);
                } else {
                    DraftDao.getInstance(getApplicationContext()).insertDraft(values);
                }
            }
        }
    }

    /**
     * The result flow reports completion; marking the dub finished makes onDestroy skip the join
     * cache.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubFinishEvent(DubFinishEvent event) {
        isDubFinished = true;
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewDiySubTitleEvent(NewDiySubTitleEvent event) {
        showSubTitleSelector();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDubBgmState(UpdateDubBgmState state) {
        diyBgm = state.isDiyBgm();
    }

    /**
     * The list view receives the shared handler. The guide overlay shows until the subtitle edit
     * button is pressed, which stores the flag as false.
     */
    public final void bindViews() {
        exitImage = findViewById(2131296990);
        playImage = findViewById(2131297076);
        progressSeekBar = findViewById(2131297858);
        surfaceView = findViewById(2131297988);
        titleText = findViewById(2131298583);
        currentTimeText = findViewById(2131298165);
        totalTimeText = findViewById(2131298548);
        subTitleListView = findViewById(2131296578);
        subTitleListView.setHandler(handler);
        bgmLoadingLayout = findViewById(2131297228);
        videoLoadingLayout = findViewById(2131297443);
        bgmProgressBar = findViewById(2131297220);
        bgmProgressText = findViewById(2131298101);
        videoProgressBar = findViewById(2131297442);
        videoProgressText = findViewById(2131298584);
        controlPanel = findViewById(2131296790);
        preparingView = findViewById(2131298639);
        //正在加载动效
        loadingImage = findViewById(2131297058);
        subTitleEditButton = findViewById(2131296776);
        // 引导图
        guideView = findViewById(2131297101);
        if (SPUtils.getInstance().getBoolean("FirstUseDiySub", true)) {
            guideView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A launch without the "data" bundle ends at once. competitionId is read only for type 7, the
     * only type that sends it on.
     */
    public final void parseIntentData() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle == null) {
            ToastUtil.showToast("数据加载异常!");
            finish();
            return;
        }
        videoId = bundle.getString("videoId");
        sponsorId = bundle.getString("sponsorId");
        ruleId = bundle.getString("ruleId");
        matchId = bundle.getString("matchId");
        groupId = bundle.getString("groupId");
        joinId = bundle.getString("joinId");
        dubType = bundle.getInt("dubType", 0);
        tag = bundle.getString("tag");
        if (dubType == 7) {
            competitionId = bundle.getString("competitionId");
        }
    }

    /**
     * The spinner runs until onMediaPrepared calls hideLoadingImage.
     */
    public final void showLoadingAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, 2130772058);
        animation.setInterpolator(new LinearInterpolator());
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(animation);
    }

    public final void hideLoadingImage() {
        if (loadingImage != null) {
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the panel restarts the 3 second countdown that hides it again.
     */
    public final void toggleControlPanel() {
        if (controlPanel.getVisibility() == View.GONE) {
            controlPanel.setVisibility(View.VISIBLE);
            startCountdownThread();
        } else if (controlPanel.getVisibility() == View.VISIBLE) {
            controlPanel.setVisibility(View.GONE);
        }
    }


    /**
     * One dialog is reused. The title updates even while it is showing, but the dark setting
     * applies only when it is shown fresh. Calls during finishing are ignored.
     */
    public final void showLoadingDialog(String message, boolean dark) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(this, 2131821329);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setTitle(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.setDarkTheme(dark);
            loadingDialog.show();
        }
    }

    /**
     * true swaps the dialog for the spinner image, which stays until the player is prepared.
     */
    public final void dismissLoadingDialog(boolean showLoading) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (showLoading) {
            showLoadingAnimation();
        }
    }

    /**
     * Coherent-mode surface handler; like the normal one it returns false so the touch is not
     * consumed.
     */
    private boolean onPreviewSurfaceTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            toggleControlPanel();
        }
        return false;
    }

    /**
     * The editor gets the current subtitle list and the downloaded video path, so it needs the
     * video download to have finished.
     */
    private void onEditSubTitleConfirm(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        CustomSubTitleActivity.launch(this, subTitleEntities, videoId, downloadedVideoPath);
    }

    /**
     * Each call resets the counter to 3, and only the first call starts the thread. Example: the
     * panel shows at t = 0 and the counter steps 2, 1, 0, hiding it at 3 s. It then keeps dropping
     * below zero, so the panel is not hidden again until another call resets the counter.
     */
    public final void startCountdownThread() {
        countdownSeconds = 3;
        if (countdownThread == null) {
            countdownThread = new Thread() {
                @Override
                public void run() {
                    while (!destroyed) {
                        try {
                            Thread.sleep(1000);
                            countdownSeconds--;
                            if (countdownSeconds == 0) {
                                runOnUiThread(this::hideControlPanel);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                private void hideControlPanel() {
                    controlPanel.setVisibility(View.GONE);
                }
            };
            countdownThread.start();
        }
    }

    /**
     * Used in coherent mode. A runnable reposts itself every second to move the progress bar and
     * time text, and stops once the activity is destroyed or no player exists. User seeks on the
     * bar are ignored while coherent recording runs.
     */
    public final void startProgressUpdates() {
        if (handler == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed || mediaPlayer == null) {
                    return;
                }
                if (!userSeeking) {
                    long currentPosition = mediaPlayer.getCurrentPosition();
                    progressSeekBar.setProgress((int) currentPosition);
                    currentTimeText.setText(DateUtil.secondsformatTime(currentPosition));
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (coherentRecording) {
                    return;
                }
                if (mediaPlayer != null && fromUser) {
                    userSeeking = true;
                    mediaPlayer.seekTo(progress);
                    startCountdownThread();
                    userSeeking = false;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Every 50 ms, while armed and playing, the position is checked against the active segment,
     * with 1 s of slack before the start. Example: a 5000–8000 ms segment seen at 8050 ms or at
     * 3900 ms seeks back to 5000. Disarming first means only one seek is issued until
     * onSeekComplete re-arms the check, so the segment loops.
     */
    public final void startSyncTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        progressTask = new TimerTask() {
            @Override
            public void run() {
                if (destroyed) {
                    progressTimer.cancel();
                } else {
                    if (isSeeking && dubbingPlayer != null && dubbingPlayer.isPlay()) {
                        long curTime = mediaPlayer.getCurrentPosition();
                        if (curTime > endTime || curTime < (beginTime - 1000)) {
                            isSeeking = false;
                            mediaPlayer.seekTo(beginTime);
                            handler.post(this::refreshProgress);
                        }
                    }
                }
            }

            private void refreshProgress() {
                updateProgress();
            }
        };
        progressTimer.schedule(progressTask, 0, 50);
    }

    /**
     * Posted back from the timer thread so the seek bar and labels are changed on the UI thread.
     */
    public final void updateProgress() {
        if (mediaPlayer != null) {
            progressSeekBar.setProgress((int) mediaPlayer.getCurrentPosition());
            progressSeekBar.setMax((int) mediaPlayer.getDuration());
            totalTimeText.setText(DateUtil.secondsformatTime(mediaPlayer.getDuration()));
            currentTimeText.setText(DateUtil.secondsformatTime(mediaPlayer.getCurrentPosition()));
        }
    }

    /**
     * Coherent-mode counterpart of startDubbing. The AudioManager instance is shared with the
     * coherent view, and the preview surface toggles the panel.
     */
    public final synchronized void initPlayer(String path) {
        videoLoadingLayout.setVisibility(View.INVISIBLE);
        createDubbingPlayer(path);
        dismissLoadingDialog(true);
        audioManager = AudioManager.getInstance();
        if (coherentDubView != null) {
            coherentDubView.setAudioManager(audioManager);
        }
        if (mediaPlayer != null) {
            progressSeekBar.setMax((int) mediaPlayer.getDuration());
            totalTimeText.setText(DateUtil.secondsformatTime(mediaPlayer.getDuration()));
            currentTimeText.setText(DateUtil.secondsformatTime(mediaPlayer.getCurrentPosition()));
        }
        surfaceView.setOnTouchListener(this::onPreviewSurfaceTouch);
        controlPanel.setOnClickListener(this);
        exitImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        startCountdownThread();
        startProgressUpdates();
    }

    /**
     * Creating the player also registers prepare, seek-complete and info listeners, which drive
     * the icon, the bounds check and the first jump to beginTime.
     */
    public final synchronized void createDubbingPlayer(String path) {
        dubbingPlayer = new DubbingPlayerUtil();
        //播放准备完成
        dubbingPlayer.setOnMediaPrepareFinishListener(this::onMediaPrepared);
        dubbingPlayer.create(path, surfaceView);

        mediaPlayer = dubbingPlayer.getMediaPlayer();
        //Seek响应
        mediaPlayer.setOnSeekCompleteListener(this::onSeekComplete);
        //InfoListener
        mediaPlayer.setOnInfoListener(this::onPlayerInfo);
    }

    /**
     * A finished seek arms the segment-bounds check in the sync timer.
     */
    private void onSeekComplete(IMediaPlayer iMediaPlayer) {
        isSeeking = true;
    }

    /**
     * When the first video frame renders, the player jumps to the active segment start. Clearing
     * isSeeking keeps the timer from acting until that seek completes.
     */
    private boolean onPlayerInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            isSeeking = false;
            mediaPlayer.seekTo(beginTime);
        }
        return true;
    }

    /**
     * Runs when the player is ready. It removes the spinner, gives the player to the coherent view
     * if there is one, and fills in duration and position.
     */
    private void onMediaPrepared() {
        hideLoadingImage();
        playImage.setImageResource(2131558865);
        if (coherentDubView != null) {
            coherentDubView.setDub(dubbingPlayer);
        }
        IMediaPlayer player = dubbingPlayer.getMediaPlayer();
        if (player != null) {
            progressSeekBar.setMax((int) player.getDuration());
            totalTimeText.setText(DateUtil.secondsformatTime(player.getDuration()));
            currentTimeText.setText(DateUtil.secondsformatTime(player.getCurrentPosition()));
        }
    }

    /**
     * Words and whole sentences both go through the same translate request.
     */
    private void onWordTranslateConfirmed(String word, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        requestWordTranslate(word);
    }

    private void onSentenceTranslateConfirmed(String originSentence, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        requestWordTranslate(originSentence);
    }

    /**
     * 请求翻译
     */
    public final void requestWordTranslate(String word) {
        // The reply arrives as message 5 and goes to showTranslateResult.
        showLoadingDialog("翻译中，稍等...", true);
        try {
            ApiResponse request = new ApiResponse();
            request.putParam("token", SettingUtil.getUserToken());
            request.putParam("currentTime", GlobalUtil.getCurrentTime());
            request.putParam("word", word);
            HttpUtil.sendPostEncode(request.buildParams(), "https://api.dubbing-app.example/api/app/vshow/v2/wordTranslate", handler, 5, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog(false);
        }
    }

    /**
     * 请求翻译回调
     */
    public final void showTranslateResult(String response) {
        // The result popup can play audio: playback pauses when it starts and resumes when the
        // popup closes.
        dismissLoadingDialog(false);
        ApiResponse request = new ApiResponse(response);
        if ("0000".equals(request.getCode())) {
            new TranslateResultPopupWind(this, request, new TranslateResultPopupWind.OnCallBack() {
                @Override
                public void onDismiss() {
                    findViewById(2131298641).setVisibility(View.GONE);
                    if (dubbingPlayer != null && !dubbingPlayer.isPlay()) {
                        playDubbing();
                    }
                }

                @Override
                public void onPlayStart() {
                    if (dubbingPlayer != null && dubbingPlayer.isPlay()) {
                        pauseDubbing();
                    }
                }
            }).show(subTitleListView);
            findViewById(2131298641).setVisibility(View.VISIBLE);
        } else {
            ToastUtil.showToast(request.getMsg());
        }
    }

    /**
     * With three items, index 1 saves a draft box entry if videoId and music path are set, and
     * index 2 leaves. With two items, index 1 leaves, and join types save their cache first and
     * mark the dub finished so onDestroy does not save again. Index 0 only closes the dialog.
     */
    private void onExitListItemClick(AdapterView<?> parent, View view, int which, long id) {
        if (parent.getChildCount() == 3) {//含“添加到草稿箱”选项
            if (which == 1) {
                if (videoId != null && !"".equals(videoId) && bgMusicPath != null && !"".equals(bgMusicPath)) {
                    saveDraftBox(videoId, bgMusicPath);
                } else {
                    ToastUtil.show(this, "保存失败");
                }
                finish();
            } else if (which == 2) {
                finish();
            }
        } else {
            if (which == 1) {
                if (dubType == 3 || dubType == 4) {//标记已存，销毁时不再重复存草稿
                    isDubFinished = true;
                    saveDraftCache();
                }
                finish();
            }
        }
        exitDialog.dismiss();
    }

}
