/*
 * Full-screen landscape video player built on an ijkplayer instance, with resume-from-history and
 * a trial cutoff for non-VIP users. Startup reads the intent extras: the URL, the title used as
 * the source kind, an optional display name and the trial length in seconds. It then restores a
 * saved position and wires the views, the surface and the player. onPrepared attaches the surface
 * and starts playback and a one-second progress ticker. Touches on the surface become seek,
 * brightness and volume drags plus taps, while a background thread hides the controls after about
 * four seconds of playing. The shared flags playing, seeking and released coordinate the UI
 * thread, the ticker and that thread.
 */
package com.melnelix.z92waiyu.base;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import playhistory.PlayHistoryCache;

import com.xiao.nicevideoplayer.NiceUtil;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.pay.activity.ComparisonActivity;
import com.melnelix.z92waiyu.registerOrLogin.activity.RegisterActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.MultipleChoiceDialog;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Acts as its own surface callback, touch listener, buffering listener and click listener, so the
 * player and every wired widget report back into this one object's fields.
 */
@SuppressLint("WrongConstant")
public class MediaPlayerActivity extends BaseActivity implements SurfaceHolder.Callback
        , View.OnTouchListener
        , IMediaPlayer.OnBufferingUpdateListener
        , View.OnClickListener {
    /**
     * Bottom control bar, seek drag overlay, and the brightness and volume drag overlays;
     * controlsLayout's visibility is what toggleControls and onInfo test to decide whether the
     * controls are showing.
     */
    public LinearLayout controlsLayout, seekOverlay, brightnessOverlay, volumeOverlay;
    public ImageView playButton, backButton;
    public LinearLayout topBar;
    public SeekBar progressSeekBar;
    /**
     * Created in initPlayer, then stopped, released and set to null in releasePlayer; most methods
     * check for null because callbacks can arrive after release.
     */
    public IMediaPlayer player;
    public SurfaceHolder surfaceHolder;
    public ProgressBar loadingBar, seekProgressBar, brightnessBar, volumeBar;
    public TextView currentTimeView, durationView, seekTimeText, speedText;
    public View controlPanel;

    /**
     * Starts true, so gesture moves and the countdown thread behave as if playing before the
     * player is prepared; pausePlayback, resumePlayback and onSeekComplete keep it in step.
     */
    public boolean playing = true;//正在播放
    /**
     * Set by releasePlayer and read by the countdown thread and the progress ticker, which stop
     * looping once it is true.
     */
    public boolean released = false;
    /**
     * Loaded from settings in onResume; when true, onPause leaves playback running.
     */
    public boolean autoPlay;
    /**
     * While true the progress ticker leaves the seek bar and time labels alone, so a drag's
     * preview is not overwritten.
     */
    public boolean seeking = false;
    /**
     * Seconds of playing left before the countdown thread hides the controls; reset to 4 by
     * startCountdown and acted on only when it reaches exactly 0.
     */
    public int countdown = 4;
    /**
     * Trial length in seconds from the keyFrame extra; -1, the default, means unrestricted, and
     * only values above 0 trigger checkTrialLimit.
     */
    public int previewLimit;
    /**
     * Only one gesture mode is chosen per touch, on the first move past the threshold, and all are
     * cleared on ACTION_DOWN; the start values below are captured at that moment so each move
     * applies relative to where the drag began.
     */
    public boolean brightnessGesture;
    public boolean volumeGesture;
    public boolean gestureSeeking;
    public int gestureStartVolume;
    public float gestureStartBrightness;
    public long gestureStartPosition;
    public long gestureSeekTarget;
    public float touchDownX;
    public float touchDownY;
    /**
     * Times of the last ACTION_DOWN and of the last recorded tap, used for the 250 ms tap and
     * double-tap windows in onTouch.
     */
    public long touchDownTime = 0;
    public long lastTapTime = 0;

    /**
     * Restore target in milliseconds from the history cache, applied once by resumePlayback and
     * then cleared to 0.
     */
    public int seekPosition;
    /**
     * Created once by startProgressUpdates on the main thread; its runnable reposts itself every
     * second.
     */
    public Handler handler;
    public Thread countdownThread;
    public PlayHistoryCache historyCache;
    public String videoName;
    public AudioManager audioManager;
    /**
     * Compared against the tapped speed so that tapping the current speed only closes the panel.
     */
    public float playbackSpeed = 1.0f;
    public MultipleChoiceDialog trialDialog;
    public String videoUrl;
    public String title;
    public IMediaPlayer.OnInfoListener infoListener = this::onInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_media_player;
    }

    /**
     * The keyFrame extra becomes previewLimit, so callers pass the trial length in seconds or a
     * negative value for no limit; title doubles as the source kind checked in initPlayer.
     */
    public static Intent newIntent(Context context, String videoUrl, String title, int keyFrame) {
        Intent intent = new Intent(context, MediaPlayerActivity.class);
        intent.putExtra("keyFrame", keyFrame);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("title", title);
        return intent;
    }

    /**
     * Same as newIntent plus a display name that initViews shows in the title view when it is not
     * empty.
     */
    public static Intent newIntentWithName(Context context, String videoUrl, String title, String videoName, int keyFrame) {
        Intent intent = new Intent(context, MediaPlayerActivity.class);
        intent.putExtra("keyFrame", keyFrame);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("title", title);
        intent.putExtra("videoName", videoName);
        return intent;
    }

    /**
     * readIntentExtras must run before restorePlayPosition, which depends on the videoUrl and
     * previewLimit it sets.
     */
    @Override
    public void initData() {
        //强制横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // 隐藏顶部和底部的导航栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // IMMERSIVE keeps the bars hidden until the user swipes from an edge, and the LAYOUT flags
        // let content draw where the bars would be.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE);
        MyApplication.getInstance().stopPlayServices(this);
        //获取上一个activity传过来的数据
        readIntentExtras();
        //恢复上一次播放位置
        restorePlayPosition();
    }

    /**
     * Views are looked up first because initPlayer calls setLoading, which touches playButton and
     * loadingBar, and the surface holder must exist before onPrepared attaches it.
     */
    @Override
    public void initView() {
        initViews();
        initSurface();
        initPlayer();
        startCountdown();

    }

    @Override
    public void initAudio() {
        requestAudioFocus();
    }

    /**
     * A visible speed panel absorbs the first back press; only when it is hidden or was never
     * inflated does back leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (controlPanel != null && controlPanel.getVisibility() == View.VISIBLE) {
            controlPanel.setVisibility(View.GONE);
            return;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The six speed views call setPlaybackSpeed with their value and on-screen label, for example
     * tv_one_five gives 1.5f; the play button restarts the hide countdown before flipping between
     * pause and resume.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ninety_eight:
                setPlaybackSpeed(2.0f, ((TextView) v).getText().toString());
                break;
            case R.id.tv_one_seventy_five:
                setPlaybackSpeed(1.75f, ((TextView) v).getText().toString());
                break;
            case R.id.tv_one_five:
                setPlaybackSpeed(1.5f, ((TextView) v).getText().toString());
                break;
            case R.id.tv_one_two_five:
                setPlaybackSpeed(1.25f, ((TextView) v).getText().toString());
                break;
            case R.id.tv_one:
                setPlaybackSpeed(1.0f, ((TextView) v).getText().toString());
                break;
            case R.id.tv_zero_seven_five:
                setPlaybackSpeed(0.75f, ((TextView) v).getText().toString());
                break;

            case R.id.tv_speed:
                toggleControls();
                showSpeedPanel(true);
                break;
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_play:
                startCountdown();
                try {
                    if (playing) {
                        pausePlayback();
                    } else {
                        resumePlayback();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The position is saved before releasePlayer because releasePlayer nulls player and the save
     * would then be skipped; focus is abandoned with the same null listener it was requested with.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (historyCache != null) {
            if (player != null) {
                historyCache.savePosition(videoUrl, (int) (player.getCurrentPosition()), player.getDuration());
            }
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
            audioManager = null;
        }
        releasePlayer();
    }

    /**
     * autoPlay comes from the setting read in onResume; when it is set, playback continues while
     * the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!autoPlay) {
            pausePlayback();
        }
    }

    /**
     * Saves the current position and duration each time the screen returns, then refreshes
     * autoPlay for the next onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (historyCache != null) {
            if (player != null) {
                historyCache.savePosition(videoUrl, (int) (player.getCurrentPosition()), player.getDuration());
            }
        }
        autoPlay = SettingUtil.getPlaySetting(this);
    }

    /**
     * Always consumes the event so the surface keeps receiving the move and up events of each
     * gesture; with no player every touch is ignored.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (player == null) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                gestureSeeking = false;
                volumeGesture = false;
                brightnessGesture = false;
                touchDownTime = GlobalUtil.getCurrentTime();
                break;
            case MotionEvent.ACTION_MOVE:
                if (player == null || !playing) {
                    break;
                }
                float deltaX = x - touchDownX;
                float deltaY = y - touchDownY;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);
                // A drag must move 20 px from the down point before a mode is chosen; horizontal
                // wins when both axes pass on the same move, and the chosen mode stays fixed for
                // the rest of the touch.
                final float TH = 20f;
                if (!gestureSeeking && !volumeGesture && !brightnessGesture) {
                    if (absDeltaX >= TH) {
                        gestureSeeking = true;
                        seeking = true;
                        gestureStartPosition = player.getCurrentPosition();
                    } else if (absDeltaY >= TH) {
                        // Vertical drags split by where the touch started: the left half of the
                        // screen adjusts window brightness, the right half adjusts music volume.
                        if (touchDownX < getScreenWidth() * 0.5f) {
                            brightnessGesture = true;
                            gestureStartBrightness = getWindow().getAttributes().screenBrightness;
                            // -1 is the window's no-override value, so the system brightness on
                            // its 0 to 255 scale is read and mapped to the window's 0 to 1 range,
                            // e.g. 128 gives about 0.5.
                            if (gestureStartBrightness == -1f) {
                                gestureStartBrightness = getSystemBrightness(this) / 255f;
                            }
                        } else {
                            volumeGesture = true;
                            gestureStartVolume = getCurrentVolume();
                        }
                    }
                }
                if (gestureSeeking) {
                    long duration = player.getDuration();
                    // Each pixel of horizontal drag moves 100 ms, rounded away from zero: deltaX
                    // 35.2 gives 36 * 100 = 3600 ms forward and -12.5 gives -1300 ms, and the
                    // target is clamped to 0..duration.
                    long delta = (long) ((deltaX > 0 ? Math.ceil(deltaX) : Math.floor(deltaX)) * 100);
                    long newPosition = gestureStartPosition + delta;
                    gestureSeekTarget = Math.max(0, Math.min(duration, newPosition));
                    // The overlay bar works on a 0 to 400 scale: a 50,000 ms target in a 200,000
                    // ms video gives 100.
                    int newProgress = (int) (gestureSeekTarget * 400.0f / duration);
                    showSeekOverlay(newProgress, gestureSeekTarget);
                }
                if (brightnessGesture) {
                    // Dragging the full display height changes brightness by 3.0, with an upward
                    // drag raising it: on a 1080 px display, moving up 180 px adds 0.5 before
                    // clamping to 0..1.
                    float cur = gestureStartBrightness + (-deltaY * 3 / DensityUtil.getDisplayHeight(this));
                    cur = Math.max(0f, Math.min(cur, 1.0f));
                    WindowManager.LayoutParams attributes = NiceUtil.scanForActivity(this).getWindow().getAttributes();
                    attributes.screenBrightness = cur;
                    NiceUtil.scanForActivity(this).getWindow().setAttributes(attributes);
                    showBrightnessOverlay((int) (cur * 100));
                }
                if (volumeGesture) {
                    int maxVolume = getMaxVolume();
                    // Same three-heights scaling in volume steps: with a maximum of 15 and a 1080
                    // px display, moving up 72 px adds 72 * 15 * 3 / 1080 = 3 steps before
                    // clamping to 0..maximum.
                    int cur = gestureStartVolume + (int) (-deltaY * maxVolume * 3 / DensityUtil.getDisplayHeight(this));
                    cur = Math.max(0, Math.min(maxVolume, cur));
                    setVolume(cur);
                    showVolumeOverlay((int) (cur * 100f / maxVolume));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The seek is committed only on release, so moves just update the overlay preview.
                if (gestureSeeking) {

                    // With a trial limit in force, the seek happens only while the current
                    // position in seconds is still within the limit.
                    if (previewLimit != -1) {
                        //试听中拖动进度条
                        if ((player.getCurrentPosition() / 1000 <= previewLimit) && player != null) {
                            player.seekTo(gestureSeekTarget);
                        }
                    } else {
                        if (player != null) {
                            player.seekTo(gestureSeekTarget);
                        }
                    }
                    // hideSeekOverlay also clears seeking, letting the progress ticker resume its
                    // updates.
                    hideSeekOverlay();
                } else if (brightnessGesture) {
                    hideBrightnessOverlay();
                } else if (volumeGesture) {
                    hideVolumeOverlay();
                } else {
                    // No drag mode was chosen, so this is a tap: one within 250 ms of the last
                    // recorded tap toggles play and pause, and lastTapTime is reset so a third tap
                    // is not counted as another double tap.
                    long currentTime = GlobalUtil.getCurrentTime();
                    if (currentTime - lastTapTime < 250) {
                        try {
                            if (playing) {
                                pausePlayback();
                            } else {
                                resumePlayback();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lastTapTime = 0;
                        break;
                    }
                    // Only a release at exactly the down coordinates counts as a tap; if the press
                    // also lasted under 250 ms it toggles the controls, and the tap time is
                    // recorded for double-tap detection either way.
                    if ((x == touchDownX) && (y == touchDownY)) {
                        if (currentTime - touchDownTime < 250) {
                            toggleControls();
                        }
                        lastTapTime = currentTime;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Percent 0..100 is mapped onto the seek bar's range, which the ticker sets to the duration in
     * ms; the long product avoids int overflow, e.g. a max of 600,000 at 40% gives 240,000.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        progressSeekBar.setSecondaryProgress((int) ((long) percent * progressSeekBar.getMax() / 100));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Attaches the display if the player already exists; onPrepared attaches it as well.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (player != null) {
                player.setDisplay(surfaceHolder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * An empty URL shows a toast and finishes the screen, leaving the other fields unset. The
     * /Video segment is removed because initPlayer prepends a base path ending in it for network
     * sources, and this shortened form is also the play-history key.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        String videoUrl = intent.getStringExtra("videoUrl");
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtil.show("视频地址没找到~");
            finish();
            return;
        }
        this.videoUrl = videoUrl.replace("/Video", "");
        title = intent.getStringExtra("title");
        videoName = intent.getStringExtra("videoName");
        previewLimit = intent.getIntExtra("keyFrame", -1);
        LogUtil.e("keyFrame", "" + previewLimit);
        LogUtil.e("videoUrl", this.videoUrl);
    }

    /**
     * History is used only for unrestricted playback, when previewLimit is negative: a known URL
     * loads its saved position into seekPosition, and an unknown one is inserted so later saves
     * have an entry.
     */
    public final void restorePlayPosition() {
        if (previewLimit < 0) {
            historyCache = PlayHistoryCache.getInstance(getApplicationContext());
            if (videoUrl != null && !"".equals(videoUrl)) {
                if (historyCache.contains(videoUrl)) {
                    seekPosition = historyCache.getPosition(videoUrl);
                } else {
                    historyCache.insert(videoUrl);
                }
            }
        }
    }

    /**
     * Obtains the audio service once and requests music-stream focus only on that first call; if
     * the service is unavailable, audioManager stays null and the volume helpers return 0 or do
     * nothing.
     */
    public final void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return;
            }
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Falls back to 50 when the setting cannot be read; the value is on the system's 0 to 255
     * scale.
     */
    public int getSystemBrightness(Context context) {
        int systemBrightness = 50;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            systemBrightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    /**
     * A small probe size and analysis duration shorten initial stream probing, framedrop lets
     * video drop frames to stay in sync, soundtouch enables ijkplayer's audio tempo processing
     * used for speed changes, and mediacodec turns on hardware decoding.
     */
    public final void initPlayer() {
        try {
            player = new IjkMediaPlayer();
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
            ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
            ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240L);
            ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
            ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
            ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1L);
            ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "mediacodec", 1L);
            ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "mediacodec_mpeg4", 1L);
            // Shows the spinner until preparation ends; onPrepared clears it through
            // resumePlayback.
            setLoading(true);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            player.setOnBufferingUpdateListener(this);
            player.setOnInfoListener(infoListener);
            player.setOnPreparedListener(this::onPrepared);
            player.setOnErrorListener(this::onError);
            player.setOnSeekCompleteListener(this::onSeekComplete);
            // title selects the source: NETWORK_VIDEO builds a full URL from a fixed base plus the
            // stored path, with spaces encoded as %20, and LOCAL_VIDEO uses videoUrl as given. Any
            // exception in setup shows a toast and finishes the screen.
            if (!"".equals(title) && !"".equals(videoUrl)) {
                if ("NETWORK_VIDEO".equals(title)) {
                    String url = ("https://media.lesson-cdn.example/Video" + videoUrl).replace(" ", "%20");
                    player.setDataSource(url);
                } else if ("LOCAL_VIDEO".equals(title)) {
                    //播放本地视频
                    player.setDataSource(videoUrl);
                }
                player.prepareAsync();
                LogUtil.e("开始准备");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("Exception:" + e.toString());
            ToastUtil.show(this, "视频加载失败，请重试~");
            finish();
        }
    }

    /**
     * Runs once preparation completes: binds the surface, starts playback, which also applies any
     * restored position, and begins the one-second progress ticker.
     */
    private void onPrepared(IMediaPlayer mp) {
        LogUtil.e("准备完毕，播放");
        player.setDisplay(surfaceHolder);
        resumePlayback();
        startProgressUpdates();
    }

    /**
     * Error code -38 is passed over silently; any other code shows a toast and clears the spinner.
     * Returning false reports the error as not handled.
     */
    private boolean onError(IMediaPlayer mp, int what, int extra) {
        if (what != -38) {
            ToastUtil.show(this, "播放视频失败~");
            setLoading(false);
        }
        return false;
    }

    /**
     * The spinner and the play button are mutually exclusive: showing one hides the other.
     */
    public final void setLoading(boolean loading) {
        if (loading) {
            playButton.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A completed seek restarts playback and marks it playing, even if playback was paused before
     * the seek. The parameter shadows the player field.
     */
    private void onSeekComplete(IMediaPlayer player) {
        player.start();
        playing = true;
    }

    /**
     * Buffering start shows the spinner. Buffering end hides it, then re-applies pause if paused
     * so the play icon is right, or hides the play button again if the controls are hidden,
     * because setLoading(false) has just shown it.
     */
    private boolean onInfo(IMediaPlayer mp, int what, int extra) {
        LogUtil.i("OnInfoListener:" + what);
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                setLoading(true);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                setLoading(false);
                if (!playing) {
                    pausePlayback();
                } else {
                    if (controlsLayout.getVisibility() == View.GONE) {
                        playButton.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Runs from the seek bar listener whenever setProgress changes the value, so the ticker checks
     * each second. Non-VIP users with a positive limit are paused once the position in seconds
     * reaches it, e.g. limit 300 stops at 300,000 ms; the controls are disabled and the dialog is
     * built once, then reshown.
     */
    public final void checkTrialLimit() {
        if (player != null && !"vip".equals(SettingUtil.getUserInfo(this).getIdentity()) && previewLimit > 0) {
            if (player.getCurrentPosition() / 1000 >= previewLimit) {
                //暂停播放
                pausePlayback();
                if (trialDialog == null) {
                    showTrialDialog();
                } else {
                    trialDialog.show();
                }
                playButton.setEnabled(false);
                progressSeekBar.setEnabled(false);
            }
        }
    }

    /**
     * Marks playback paused even without a player, shows the play icon and hides the spinner.
     */
    public final void pausePlayback() {
        if (player != null) {
            player.pause();
        }
        playing = false;
        playButton.setImageResource(R.mipmap.nice_ic_play);
        setLoading(false);
    }

    /**
     * Starts the player, then applies the restored position once if it lies inside the duration: a
     * saved 125,000 ms in a 600,000 ms video seeks there and clears seekPosition. A saved position
     * at or past the end resets the stored history position to 0 instead.
     */
    public final void resumePlayback() {
        if (player != null) {
            setLoading(false);
            player.start();
            if (seekPosition > 0 && seekPosition < player.getDuration()) {
                player.seekTo(seekPosition);
                seekPosition = 0;
                player.setVolume(1.0f, 1.0f);
            } else if (seekPosition >= player.getDuration()) {
                if (videoUrl != null) {
                    if (historyCache != null) {
                        historyCache.updatePosition(videoUrl, 0);
                    } else {
                        historyCache = PlayHistoryCache.getInstance(getApplicationContext());
                        historyCache.updatePosition(videoUrl, 0);
                    }
                }
            }
            playing = true;
            playButton.setImageResource(R.mipmap.nice_ic_pause);
        } else {
            ToastUtil.show(this, "播放异常，请重试~");
        }
    }

    /**
     * Creates the ticker only once; every 1000 ms it copies duration and position in ms into the
     * seek bar and time labels unless a drag is in progress, and it stops reposting after release.
     */
    public final void startProgressUpdates() {
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (released) {
                        return;
                    }
                    if (!seeking && player != null) {
                        progressSeekBar.setMax((int) player.getDuration());
                        progressSeekBar.setProgress((int) player.getCurrentPosition());
                        currentTimeView.setText(DateUtil.secondsformatHours(player.getCurrentPosition()));
                        durationView.setText(DateUtil.secondsformatHours(player.getDuration()));
                    }
                    handler.postDelayed(this, 1000L);
                }
            }, 1000L);
        }
    }

    /**
     * Progress is a percent from 0 to 100, computed in onTouch.
     */
    public final void showBrightnessOverlay(int progress) {
        brightnessOverlay.setVisibility(View.VISIBLE);
        brightnessBar.setProgress(progress);
    }

    public final void hideBrightnessOverlay() {
        brightnessOverlay.setVisibility(View.GONE);
    }

    public final int getScreenWidth() {
        return DensityUtil.getDisplayWidth(this);
    }

    /**
     * Progress is the volume as a percent of the maximum, computed in onTouch.
     */
    public final void showVolumeOverlay(int progress) {
        volumeOverlay.setVisibility(View.VISIBLE);
        volumeBar.setProgress(progress);
    }

    public final void hideVolumeOverlay() {
        volumeOverlay.setVisibility(View.GONE);
    }

    /**
     * Shows the drag target both in the overlay and in the bottom current-time label, which the
     * ticker leaves alone while seeking is true.
     */
    public final void showSeekOverlay(int progress, long pos) {
        seekOverlay.setVisibility(View.VISIBLE);
        seekTimeText.setText(NiceUtil.formatTime(pos));
        currentTimeView.setText(DateUtil.secondsformatHours(pos));
        seekProgressBar.setProgress(progress);
    }

    /**
     * Clearing seeking here lets the progress ticker update again after a gesture seek.
     */
    public final void hideSeekOverlay() {
        seeking = false;
        seekOverlay.setVisibility(View.GONE);
    }

    /**
     * A ViewStub can be inflated only once, so the panel is inflated on first use and its six
     * speed views and background click are wired then; later calls only change visibility.
     */
    public final void showSpeedPanel(boolean show) {
        if (controlPanel == null) {
            controlPanel = ((ViewStub) findViewById(R.id.stub_control_panel)).inflate();
            TextView tvNinetyEight = controlPanel.findViewById(R.id.tv_ninety_eight);
            TextView tvOne = controlPanel.findViewById(R.id.tv_one);
            TextView tvOneTwoFive = controlPanel.findViewById(R.id.tv_one_two_five);
            TextView tvOneFive = controlPanel.findViewById(R.id.tv_one_five);
            TextView tvOneSevenFive = controlPanel.findViewById(R.id.tv_one_seventy_five);
            TextView tvZeroSevenFive = controlPanel.findViewById(R.id.tv_zero_seven_five);
            tvNinetyEight.setOnClickListener(this);
            tvOne.setOnClickListener(this);
            tvOneTwoFive.setOnClickListener(this);
            tvOneFive.setOnClickListener(this);
            tvOneSevenFive.setOnClickListener(this);
            tvZeroSevenFive.setOnClickListener(this);
            controlPanel.setOnClickListener(this::onOverlayClick);
        }
        if (show) {
            controlPanel.setVisibility(View.VISIBLE);
        } else {
            controlPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Each call resets the counter to 4 so the controls stay for about four more seconds of
     * playback. The thread is created once and counts down only while playing, hiding the controls
     * on the UI thread when the counter hits 0, and exits once released is set.
     */
    public final void startCountdown() {
        countdown = 4;
        if (countdownThread == null) {
            countdownThread = new Thread() {
                @Override
                public void run() {
                    while (!released) {
                        if (playing) {
                            try {
                                Thread.sleep(1000);
                                countdown--;
                                if (countdown == 0) {
                                    runOnUiThread(() -> hideControls());
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                private void hideControls() {
                    controlsLayout.setVisibility(View.GONE);
                    topBar.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                }
            };
            countdownThread.start();
        }
    }

    /**
     * Does nothing without a player; showing the controls also restarts the hide countdown, while
     * hiding them does not.
     */
    public final void toggleControls() {
        if (player != null) {
            if (controlsLayout.getVisibility() == View.GONE) {
                topBar.setVisibility(View.VISIBLE);
                controlsLayout.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                startCountdown();
            } else if (controlsLayout.getVisibility() == View.VISIBLE) {
                topBar.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Volume helpers work on the music stream in device steps and return 0 or do nothing when the
     * audio service was not obtained.
     */
    public int getMaxVolume() {
        if (audioManager != null) {
            return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return 0;
    }

    public void setVolume(int volume) {
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    public int getCurrentVolume() {
        if (audioManager != null) {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return 0;
    }

    /**
     * Both paths close the speed panel and toggle the controls; only a different speed updates the
     * label and the player's speed.
     */
    public final void setPlaybackSpeed(float speed, String text) {
        if (speed == playbackSpeed) {
            // 点击相同的速度，关闭面板
            showSpeedPanel(false);
            toggleControls();
            return;
        }
        playbackSpeed = speed;
        speedText.setText(text);
        IjkMediaPlayer ijkPlayer = (IjkMediaPlayer) player;
        ijkPlayer.setSpeed(speed);
        showSpeedPanel(false);
        toggleControls();
    }

    /**
     * Switches to sensor landscape, so either landscape side can be used after initData's fixed
     * landscape. The title and current-time view ids come from library resource classes, and the
     * name is shown only when the extra was provided.
     */
    public final void initViews() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        backButton = findViewById(R.id.iv_back);
        speedText = findViewById(R.id.tv_speed);
        speedText.setOnClickListener(this);
        topBar = findViewById(R.id.ll_top);
        TextView tvTitle = findViewById(com.tencent.qcloud.tuikit.tuichat.R.id.tv_title);
        backButton.setOnClickListener(this);
        currentTimeView = findViewById(com.xiao.nicevideoplayer.R.id.tv_current);
        durationView = findViewById(R.id.tv_duration);
        loadingBar = findViewById(R.id.loading);
        playButton = findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);
        controlsLayout = findViewById(R.id.controls);
        progressSeekBar = findViewById(R.id.seek);
        progressSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener());
        seekOverlay = findViewById(R.id.volume_bright_overlay);
        seekTimeText = findViewById(R.id.volume_bright_toast_text);
        seekProgressBar = findViewById(R.id.volume_bright_toast_progress);
        brightnessOverlay = findViewById(R.id.brightness_overlay);
        brightnessBar = findViewById(R.id.brightness_bar);
        volumeOverlay = findViewById(R.id.volume_overlay);
        volumeBar = findViewById(R.id.volume_bar);
        if (!TextUtils.isEmpty(videoName)) {
            tvTitle.setText(videoName);
        }
    }

    /**
     * Tapping the panel background closes it and restarts the hide countdown.
     */
    private void onOverlayClick(View view) {
        controlPanel.setVisibility(View.GONE);
        startCountdown();
    }

    /**
     * Touches on the video surface go to onTouch, and the holder callbacks attach the player's
     * display.
     */
    public final void initSurface() {
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceView.setOnTouchListener(this);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * Normal or expired members get the VIP message with the trial length in whole minutes, e.g.
     * 300 s gives 5. Otherwise a user with no id gets the register prompt; any other case shows
     * nothing and leaves trialDialog null, so checkTrialLimit tries again on its next pass.
     */
    public final void showTrialDialog() {
        MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(this);
        if ("normal".equals(SettingUtil.getUserInfo(this).getIdentity()) || "expire".equals(SettingUtil.getUserInfo(this).getIdentity())) {
            builder.setMessage("非VIP会员试听时间为" + (previewLimit / 60) + "分钟，成为VIP任学所有课程！");
            builder.setNegativeButton("马上成为VIP", this::onBuyVipClick);
            trialDialog = builder.create();
            trialDialog.show();
            return;
        }
        if ("".equals(SettingUtil.getUserInfo(this).getUserid()) || SettingUtil.getUserInfo(this).getUserid() == null) {
            builder.setMessage("试听结束，您还没有注册或未登陆？");
            builder.setNegativeButton("快速注册登陆", this::onRegisterClick);
            trialDialog = builder.create();
            trialDialog.show();
        }
    }

    private void onRegisterClick(DialogInterface dialog, int which) {
        startActivity(RegisterActivity.newIntent(this, ""));
        dialog.dismiss();
    }

    private void onBuyVipClick(DialogInterface dialog, int which) {
        startActivity(ComparisonActivity.newIntent(this));
        dialog.dismiss();
    }

    /**
     * Setting released first makes the ticker and the countdown thread stop on their next check;
     * the player is stopped, released and nulled so later callbacks see no player.
     */
    public final void releasePlayer() {
        released = true;
        if (countdownThread != null) {
            countdownThread = null;
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Seek bar values are milliseconds because the ticker sets the maximum to the duration, so a
     * user change seeks straight to the progress value.
     */
    public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        public int pendingSeek;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Each user change seeks at once and rechecks the trial limit; programmatic changes
            // from the ticker only run the trial check, which is how the limit is enforced during
            // normal playback.
            if (fromUser) {
                seeking = true;
                seekPosition = (int) player.getDuration();
                pendingSeek = (int) ((progress * player.getDuration()) / seekBar.getMax());
                player.seekTo(progress);
                checkTrialLimit();
                startCountdown();
                seeking = false;

            } else {
                seeking = false;
                checkTrialLimit();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }


}
