/*
 * Runs the FM player screen as a remote control for FMPlayService. Each button, seek or popup
 * choice becomes an Intent with an action string, sent through GeneralUtils.startService. On
 * entry, syncPlayerState copies the service's static state into the views; after that, the screen
 * follows FMPlayEvent messages delivered on the main thread. Two pages, a CD page and a lyric
 * page, sit in a ViewPager with a row of dots showing the current page. Sharing goes through an
 * HTTP post that answers into messageHandler, and downloads go through FMDownloadService. The
 * fields speedIndex, seeking and destroyed carry state between these paths.
 */
package com.melnelix.z92waiyu.FM.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.xiao.nicevideoplayer.R;
import com.melnelix.z92waiyu.FM.adapter.FMPageAdapter;
import com.melnelix.z92waiyu.FM.fragment.CDFragment;
import com.melnelix.z92waiyu.FM.fragment.LyricFragment;
import com.melnelix.z92waiyu.FM.modle.FMEntity;
import com.melnelix.z92waiyu.FM.service.FMDownloadService;
import com.melnelix.z92waiyu.FM.service.FMPlayService;
import com.melnelix.z92waiyu.base.BaseActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.FMPlayEvent;
import com.melnelix.z92waiyu.utils.BlurImageUtil;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.PermissionUtils;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ShareSdkUtil;
import com.melnelix.z92waiyu.utils.StatusBarUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.ArrayList;

import fm.adapter.TypeListAdapter;

import track.DubPageTrack;

import download.DownloadTaskManager;

import api.ApiResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@DubPageTrack
@SuppressLint("WrongConstant")
public class FMActivity extends BaseActivity implements View.OnClickListener {

    public ViewPager viewPager;
    public LinearLayout dotsContainer;
    public ImageView[] imageDots;

    public SeekBar progressBar;
    public ImageView previousButton, playButton, pauseButton, nextButton, modeButton, downloadButton,backButton,shareButton;
    public TextView onlineButton, downloadTextView, currentTimeView, totalTimeView, speedView;
    public FrameLayout blurBackground;
    public boolean destroyed = false;
    public boolean seeking = false;
    /**
     * shareListen passes this handler and the code 1 to HttpUtil.sendPost, so case 1 expects the
     * response text in msg.obj and passes it to shareContent; a null obj shows an error toast
     * instead. Case 0 shows a toast and closes the screen.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(FMActivity.this, 2131755843);
                    finish();
                    break;
                case 1:
                    if (msg.obj != null) {
                        shareContent(msg.obj.toString());
                    } else {
                        ToastUtil.show(FMActivity.this, 2131755510);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public ArrayList<Fragment> fragments;
    public FMPageAdapter pageAdapter;
    public CDFragment cdFragment;
    public LyricFragment lyricFragment;

    /**
     * Language code from the launching Intent; -1 means the extra was absent. It is passed on to
     * FMOnLineActivity and to the service's GET_LANGUAGE request.
     */
    public int language;

    /**
     * Index into the speed choices, where 1 means normal 1.0 speed. It is read back from the
     * service in syncPlayerState and preselects the item in the speed popup.
     */
    public int speedIndex = 1;

    /**
     * Builds the launch Intent whose two extras readIntentExtras reads back; notificationOpen lets
     * the screen skip the language check and the language request.
     */
    public static Intent newIntent(Context context, int language, boolean notificationOpen) {
        Intent intent = new Intent(context, FMActivity.class);
        intent.putExtra("LANGUAGE", language);
        intent.putExtra("NOTIFICATION_OPEN", notificationOpen);
        return intent;
    }

    @Override
    public void initListener() {
        super.initListener();

        setListener();
    }

    @Override
    public void initContent() {
        initFragments();
        // Needs cdFragment and lyricFragment, so initFragments must have run first, as it does on
        // the line above.
        syncPlayerState();
    }

    @Override
    public void initData() {
        // Asks MyApplication to stop its music play service before this screen reads its extras
        // and talks to FMPlayService.
        MyApplication.getInstance().stopMusicPlayService(this);
        readIntentExtras();

        StatusBarUtil.setTranslucentStatus(this, true);
        getWindow().setNavigationBarColor(Color.BLACK);
    }

    /**
     * Rebuilds the screen from FMPlayService's static getters and expects the view fields and both
     * fragments to be set already. A state other than play or pause leaves the play and pause
     * buttons as they are.
     */
    public final void syncPlayerState() {

        String states = FMPlayService.getPlayState();
        if ("states_play".equals(states)) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            cdFragment.setPlaying(true);

            int speedPosition = FMPlayService.getSpeedPosition();
            speedIndex = speedPosition;
            // The label is only rewritten for a non-default speed; for example, position 3 sets
            // "1.50X", while position 1 keeps the label it already has.
            if (speedPosition!=1) {
                String label = getSpeedLabel(speedPosition);
                speedView.setText(label);
            }

            // When the service already reports playing, a PLAY action is still sent so that
            // playback continues with this screen attached.
            Intent intent = new Intent(this, FMPlayService.class);
            intent.setAction("FMPlayService.PLAY");
            GeneralUtils.startService(this, intent);

        } else if ("states_pause".equals(states)) {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            cdFragment.setPlaying(false);
        }

        // Uses the same mode-to-icon mapping as switchPlayMode (0, 1 and 2); any other value keeps
        // the current icon.
        int mode = FMPlayService.getPlayMode();
        if (mode == 0) {
            modeButton.setImageResource(2131558848);
        } else if (mode == 2) {
            modeButton.setImageResource(2131558853);
        } else if (mode == 1) {
            modeButton.setImageResource(2131558847);
        }

        int currentTime = FMPlayService.getCurrentPosition();
        int totalTime = FMPlayService.getPlayerMax();
        currentTimeView.setText(DateUtil.secondsformatTime(currentTime));
        totalTimeView.setText(DateUtil.secondsformatTime(totalTime));
        progressBar.setMax(totalTime);
        progressBar.setProgress(currentTime);

        // Cover, title and lyric content are applied only when non-null and non-empty, so a
        // missing field leaves what the fragments already show.
        if (FMPlayService.getCoverUrl() != null && !"".equals(FMPlayService.getCoverUrl())) {
            cdFragment.setCover(FMPlayService.getCoverUrl());
            loadBackground(FMPlayService.getCoverUrl());
        }

        if (FMPlayService.getTitle() != null && !"".equals(FMPlayService.getTitle())) {
            cdFragment.setTitle(FMPlayService.getTitle());
        }

        if (FMPlayService.getContent() != null && !"".equals(FMPlayService.getContent())) {
            lyricFragment.setContent(FMPlayService.getContent());
        }
    }

    /**
     * When the screen was opened from the notification, the language is neither checked nor
     * requested. Otherwise a missing language (-1) closes the screen with an error toast, and a
     * valid one asks the service for that language's programme.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        language = intent.getIntExtra("LANGUAGE", -1);
        if (!intent.getBooleanExtra("NOTIFICATION_OPEN", false)) {
            if (language == -1) {
                finish();
                ToastUtil.show(FMActivity.this, 2131755510);
            } else {
                requestLanguage();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:

                finish();
                break;
            case R.id.iv_share:
                shareListen();
                break;
            case R.id.iv_pre:
                playPrevious();
                break;
            case R.id.iv_play:
                togglePlay();
                break;
            case R.id.iv_pause:
                pausePlayback();
                break;
            case R.id.iv_next:
                playNext();
                break;
            case R.id.iv_mode:
                switchPlayMode();
                break;
            case R.id.iv_download:
                // Download first requires a non-empty user token; without one, a login popup opens
                // anchored at speedView. addToDownload then checks the user id a second time.
                if(TextUtils.isEmpty(SettingUtil.getUserToken())){
                    ToastUtil.show(FMActivity.this,"请先登录或注册");
                    new LoginPopupWindow(FMActivity.this).show(speedView);
                    return;
                }
                // When the storage-permission call returns true, the download is added at once.
                // Otherwise the callback adds it after the user grants access, or shows a
                // permission dialog if access is denied.
                if (GeneralUtils.applyExternalStoragePower(this, "需要授权存储空间权限，以存放下载的FM音频文件。", new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        addToDownload();
                    }

                    @Override
                    public void onDenied() {
                        GeneralUtils.showPermissionDialog(FMActivity.this, "需要授权存储空间权限，以存放下载的FM音频文件。");
                    }
                })) {
                    addToDownload();
                }
                break;
            case R.id.tv_list:
                // Opening the download list requires a non-empty user id; if it is missing, a
                // login popup opens at the tapped view.
                String userId=SettingUtil.getUserId();
                if(userId==null||"".equals(userId)){
                    new LoginPopupWindow(FMActivity.this).show(v);
                    return;
                }

                startActivity(FMDownloadActivity.createIntent(this));
                break;
            case R.id.tv_speed:
                showSpeedPopup();
                break;
            case R.id.tv_online:
                // FMOnLineActivity receives the service's current listen id together with this
                // screen's language.
                startActivity(FMOnLineActivity.createIntent(this, FMPlayService.getListenId(), language));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag makes later progress events return early. The "finish" action tells the service
        // that this screen has gone away.
        destroyed = true;
        Intent intent = new Intent(this, FMPlayService.class);
        intent.setAction("finish");
        GeneralUtils.startService(this, intent);

        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives playback events on the main thread and mirrors them in the play/pause buttons, the
     * CD rotation, the time labels and the seek bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFMPlayEvent(FMPlayEvent event) {
        String action = event.getAction();
        if ("FMPlayService.PLAY".equals(action)) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            cdFragment.setPlaying(true);
        } else if ("FMPlayService.PAUSE".equals(action)) {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            cdFragment.setPlaying(false);
        } else if ("FMPlayService.UPDATA_PROGRESS".equals(action)) {
            // Progress updates are dropped while the user drags the seek bar, so the thumb is not
            // pulled back under the finger, and after onDestroy.
            if(destroyed || seeking){
                return;
            }
            int currentPosition = event.getCurrentPosition();
            int MAX = event.getMAX();
            int secondaryProgress = event.getSecondaryProgress();
            currentTimeView.setText(DateUtil.secondsformatTime(currentPosition));
            totalTimeView.setText(DateUtil.secondsformatTime(MAX));
            progressBar.setProgress(currentPosition);
            progressBar.setMax(MAX);
            progressBar.setSecondaryProgress(secondaryProgress);

        } else if ("FMPlayService.STOP".equals(action)) {
            currentTimeView.setText(DateUtil.secondsformatTime(0));
            totalTimeView.setText(DateUtil.secondsformatTime(0));
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            cdFragment.setPlaying(false);
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        } else if ("FMPlayService.NEXT".equals(action) || "FMPlayService.PREVIOUS".equals(action)) {
            // nothing to update here
        } else if ("FMPlayService.UPDATA_CONTENT".equals(action)) {

            // Each field of the content event is optional; a null cover, title or content leaves
            // the earlier value in place.
            String content = event.getContent();
            String title = event.getTitle();
            String cover = event.getCover();
            String playStates = event.getPlayStates();
            if (cover != null) {
                cdFragment.setCover(cover);
            }
            if (title != null) {
                cdFragment.setTitle(title);
            }
            // Any play state other than "states_play", null included, stops the CD rotation.
            if ("states_play".equals(playStates)) {
                cdFragment.restartRotation();
            } else {
                cdFragment.setPlayingState(false);
            }

            if (content != null) {
                lyricFragment.setContent(content);
            }
            if (title != null) {
                lyricFragment.setTitle(title);
            }
            if (cover != null) {
                loadBackground(cover);
            }
        } else if ("FMPlayService.ACTIVITY_FINISH".equals(action)) {
            ToastUtil.show(this, 2131755843);
            finish();
        }
    }

    /**
     * Shows the speed choices in a bottom popup and dims the window to 0.7 alpha; the dismiss
     * listener restores full alpha, whether the popup was closed by a choice, by the close text or
     * by a touch outside it.
     */
    public final void showSpeedPopup() {

        View view = LayoutInflater.from(this).inflate(2131493743, null);

        GridView gridView = (GridView) view.findViewById(R.id.gv_speed);
        TextView textView = (TextView) view.findViewById(R.id.textView);

        final String[] data = getResources().getStringArray(2130903046);
        final TypeListAdapter typeAdapter = new TypeListAdapter(this, data);
        // Marks the current speed, so the popup opens with the active choice highlighted.
        typeAdapter.setSelectedPosition(speedIndex);
        gridView.setAdapter(typeAdapter);

        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(2131821342);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(FMActivity.this, 1f);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // The label is always updated, but the service is only told to change speed when a
                // different position was picked, so tapping the current choice sends nothing.
                speedView.setText(data[position]);
                if (position!=speedIndex){
                    typeAdapter.setSelectedPosition(position);
                    speedIndex=position;
                    changeSpeed(getSpeedFactor(position),position);
                }
            }
        });

        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        PopUpWindowUtil.setBackgroundAlpha(this, 0.7f);
        popupWindow.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Maps a speed index to its display label; 0 to 5 give 0.75X through 2.0X, and any other value
     * falls back to "1.0X".
     */
    public final String getSpeedLabel(int speedState) {
        String label = "1.0X";
        switch (speedState) {
            case 0:
                label = "0.75X";
                break;
            case 1:
                break;
            case 2:
                label = "1.25X";
                break;
            case 3:
                label = "1.50X";
                break;
            case 4:
                label = "1.75X";
                break;
            case 5:
                label = "2.0X";
                break;
            default:
                break;
        }
        return label;
    }

    /**
     * Same index mapping as getSpeedLabel, returning the playback factor; for example, index 4
     * gives 1.75f, and an index outside 0 to 5 gives 1f.
     */
    public final float getSpeedFactor(int speedState) {
        float speed = 1f;
        switch (speedState) {
            case 0:
                speed = 0.75f;
                break;
            case 1:
                break;
            case 2:
                speed = 1.25f;
                break;
            case 3:
                speed = 1.5f;
                break;
            case 4:
                speed = 1.75f;
                break;
            case 5:
                speed = 2f;
                break;
            default:
                break;
        }
        return speed;
    }

    public final void switchPlayMode() {
        int mode = FMPlayService.getPlayMode();
        // Steps through the three modes in a cycle: 2 becomes (2+1)%3 = 0, and 0 becomes 1.
        mode = (mode+1)%3; //0~2切换
        if (mode == 0) {
            modeButton.setImageResource(2131558848);
            ToastUtil.show(FMActivity.this, "顺序播放");
        } else if (mode == 1) {
            modeButton.setImageResource(2131558847);
            ToastUtil.show(FMActivity.this, "单曲循环");
        } else if (mode == 2) {
            modeButton.setImageResource(2131558853);
            ToastUtil.show(FMActivity.this, "随机播放");
        }
        // The icon and toast change right away; the new mode is sent to the service in the MODE
        // extra.
        Intent intent = new Intent(FMActivity.this, FMPlayService.class);
        intent.setAction("FMPlayService.MODE");
        intent.putExtra("FMPlayService.MODE", mode);
        GeneralUtils.startService(this, intent);
    }

    public final void playNext() {
        Intent intent = new Intent(FMActivity.this, FMPlayService.class);
        intent.setAction("FMPlayService.NEXT");
        GeneralUtils.startService(this, intent);
    }

    public final void playPrevious() {
        Intent intent = new Intent(FMActivity.this, FMPlayService.class);
        intent.setAction("FMPlayService.PREVIOUS");
        GeneralUtils.startService(this, intent);
    }

    public final void pausePlayback() {
        Intent intent = new Intent(FMActivity.this, FMPlayService.class);
        intent.setAction("FMPlayService.PAUSE");
        GeneralUtils.startService(this, intent);
    }

    /**
     * Sends both the float factor and its index, so the service can report the index back through
     * getSpeedPosition when the screen is rebuilt.
     */
    public final void changeSpeed(float speed, int position) {
        Intent intent = new Intent(FMActivity.this, FMPlayService.class);
        intent.setAction("FMPlayService.CHANGE_SPEED");
        intent.putExtra("FMPlayService.CHANGE_SPEED_VALUES", speed);
        intent.putExtra("speed_position", position);
        GeneralUtils.startService(this, intent);
    }

    public final void shareListen() {
        try {
            ApiResponse response = new ApiResponse();

            // A listen id of -1 means nothing is being played, so a toast asks the user to pick a
            // programme and no request is sent.
            int listenId = FMPlayService.getListenId();
            if (listenId == -1) {
                ToastUtil.show(this, "请收听你喜欢的节目");
            } else {
                response.put("listenId", listenId);
                HttpUtil.sendPost(response.toJson(), "https://api.language-app.example/api/app/fm/listenShare", messageHandler, 1, getRequestTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the share fields from the JSON reply; each missing key becomes an empty string, so
     * ShareSdkUtil never receives null for those arguments.
     */
    public final void shareContent(String data) {
        ApiResponse response = new ApiResponse(data);
        String content = response.get("listen_content") == null ? "" : response.get("listen_content").toString();
        String sharePath = response.get("share_path") == null ? "" : response.get("share_path").toString();
        String voicePath = response.get("voice_path") == null ? "" : response.get("voice_path").toString();
        String listenTitle = response.get("listen_title") == null ? "" : response.get("listen_title").toString();
        String coverPath = response.get("cover_path") == null ? "" : response.get("cover_path").toString();
        ShareSdkUtil.showShare(getApplicationContext(), null, false, content, listenTitle, sharePath, coverPath, "", voicePath);
    }

    public final void requestLanguage() {
        Intent intent = new Intent(FMActivity.this, FMPlayService.class);
        intent.setAction("FMPlayService.GET_LANGUAGE");
        intent.putExtra("FMPlayService.GET_LANGUAGE", language);
        GeneralUtils.startService(FMActivity.this, intent);
    }

    /**
     * Routes every button and label to onClick, links page changes to the dot indicator, and
     * connects the seek bar to the service.
     */
    public final void setListener() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        speedView.setOnClickListener(this);
        onlineButton.setOnClickListener(this);
        downloadTextView.setOnClickListener(this);
        currentTimeView.setOnClickListener(this);
        totalTimeView.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                updateDots(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user are sent, so the setProgress calls from progress
                // events do not echo a seek back to the service. During a drag, each step of
                // progress sends its own SEEK_TO.
                if(fromUser){
                    Intent intent = new Intent(FMActivity.this, FMPlayService.class);
                    intent.setAction("FMPlayService.SEEK_TO");
                    intent.putExtra("FMPlayService.SEEK_TO_PROGRESS", progress);
                    GeneralUtils.startService(FMActivity.this, intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
            }
        });

    }

    /**
     * Loads the cover, blurs it, and sets it as the screen background; a failed or cancelled load
     * uses a fixed drawable instead.
     */
    public final void loadBackground(String coverUrl) {
        String imageUrl = coverUrl;
        // local list entries are plain file paths
        if (1 == FMPlayService.getListType()) {
            imageUrl = "file://" + coverUrl;
        }
        ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                // A cancelled load shows the same fixed drawable as a failed one.
                blurBackground.setBackgroundResource(2131558405);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                BitmapDrawable db = new BitmapDrawable(BlurImageUtil.getBlurImage(FMActivity.this, loadedImage));
                blurBackground.setBackground(db);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                blurBackground.setBackgroundResource(2131558405);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }
        });
    }

    /**
     * Checks the stored user id again, then handles three cases. An already downloaded programme
     * opens the download list. A programme from list type 0 sends the current entity to
     * FMDownloadService. List type 1 also opens the download list. Any other list type does
     * nothing.
     */
    public final void addToDownload() {
        String userid = SettingUtil.getUserInfo(this).getUserid();
        if (userid == null || "".equals(userid)) {
            ToastUtil.show(FMActivity.this,"请先登录或注册");
            new LoginPopupWindow(FMActivity.this).show(speedView);
            return;
        }

        int listenId = FMPlayService.getListenId();
        boolean isExist = DownloadTaskManager.getInstance(getApplicationContext()).isDownloaded(listenId);
        if (isExist) {
            startActivity(FMDownloadActivity.createIntent(this));
        } else {
            int listType = FMPlayService.getListType();
            if (listType==0) {
                FMEntity entity = FMPlayService.getCurrentEntity();
                // With no current entity, nothing is queued and an error toast is shown.
                if (entity != null){
                    Intent intent = new Intent(FMActivity.this, FMDownloadService.class);
                    intent.setAction("FMDownloadService.INIT");
                    intent.putExtra("FMDownloadService.FM_ENTITY", entity);
                    GeneralUtils.startService(this, intent);
                    ToastUtil.show(FMActivity.this, "已添加到我的下载");
                }else {
                    ToastUtil.show(FMActivity.this, 2131755510);
                }
            } else if (listType==1) {
                startActivity(FMDownloadActivity.createIntent(this));
            }
        }

    }

    /**
     * From the paused state, PLAY resumes playback, and the buttons change later when the PLAY
     * event arrives. From any other state, INIT_PLAY starts playback and the buttons switch at
     * once.
     */
    public final void togglePlay() {
        Intent intent = new Intent(FMActivity.this, FMPlayService.class);
        if ("states_pause".equals(FMPlayService.getPlayState())) {
            intent.setAction("FMPlayService.PLAY");
        } else {
            intent.setAction("FMPlayService.INIT_PLAY");
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }
        GeneralUtils.startService(this, intent);
    }

    /**
     * Page 0 is the CD view and page 1 is the lyric view; the CD fragment's action callback jumps
     * to the lyric page.
     */
    public final void initFragments() {

        fragments = new ArrayList<>();
        cdFragment = new CDFragment();
        lyricFragment = new LyricFragment();

        fragments.add(cdFragment);
        fragments.add(lyricFragment);

        pageAdapter = new FMPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(0);

        initDots();
        cdFragment.setOnActionListener(() -> viewPager.setCurrentItem(1));
    }

    /**
     * Creates one dot per fragment, two here, with the first dot marked as selected. The
     * LinearLayout params passed to addView (15 by 15 with margins of 10) replace the 10 by 10
     * params set on the line before.
     */
    public final void initDots() {
        imageDots = new ImageView[fragments.size()];
        for (int i = 0; i < fragments.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            imageDots[i] = imageView;
            if (i == 0) {
                imageDots[i].setBackgroundResource(2131558422);
            } else {
                imageDots[i].setBackgroundResource(2131558423);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
            lp.leftMargin = 10;
            lp.rightMargin = 10;
            dotsContainer.addView(imageView, lp);
        }
    }

    /**
     * Marks only the dot at the selected page. For example, position 1 gives dot 0 the unselected
     * background and dot 1 the selected one.
     */
    public final void updateDots(int position) {
        for (int i = 0; i < imageDots.length; i++) {
            if (i == position) {
                imageDots[i].setBackgroundResource(2131558422);
            } else {
                imageDots[i].setBackgroundResource(2131558423);
            }
        }
    }

    /**
     * Fills every view field that the other methods use, so it must run before setListener,
     * initFragments or syncPlayerState touch them; initView calls it.
     */
    public final void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        blurBackground = (FrameLayout) findViewById(R.id.fl_blur);

        onlineButton = (TextView) findViewById(R.id.tv_online);
        downloadTextView = (TextView) findViewById(R.id.tv_list);
        currentTimeView = (TextView) findViewById(R.id.tv_current);
        totalTimeView = (TextView) findViewById(R.id.tv_total);
        speedView = (TextView) findViewById(R.id.tv_speed);

        dotsContainer = (LinearLayout) findViewById(R.id.ll_dots);
        progressBar = (SeekBar) findViewById(R.id.sk_progress);
        previousButton = (ImageView) findViewById(R.id.iv_pre);
        playButton = (ImageView) findViewById(R.id.iv_play);
        pauseButton = (ImageView) findViewById(R.id.iv_pause);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        modeButton = (ImageView) findViewById(R.id.iv_mode);
        downloadButton = (ImageView) findViewById(R.id.iv_download);

        backButton= (ImageView) findViewById(R.id.iv_back);
        shareButton= (ImageView) findViewById(R.id.iv_share);

    }

    @Override
    public int getLayoutId() {
        return 2131492942;
    }

    @Override
    public void initView() {
        bindViews();
    }
}
