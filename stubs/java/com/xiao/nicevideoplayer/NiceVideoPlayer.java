// Stand-in for the NiceVideoPlayer fork (com.xiao.nicevideoplayer), not served: only the members this app calls.
package com.xiao.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A video view: a SurfaceView fed by an {@link IjkMediaPlayer} (which plays through
 * android.media.MediaPlayer) under a {@link NiceVideoPlayerController}. Full screen moves the
 * player's container into the Activity's content view in landscape. With setSavePosition(true)
 * the position of each URL is kept in SharedPreferences and resumed on the next start.
 */
public class NiceVideoPlayer extends FrameLayout {
    public static final int TYPE_IJK = 111;

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;

    public static final int MODE_NORMAL = 10;
    public static final int MODE_FULL_SCREEN = 11;
    public static final int MODE_TINY_WINDOW = 12;

    private static final String POSITION_PREFS = "nice_video_player_position";

    private final FrameLayout container;
    private SurfaceView surfaceView;
    private IMediaPlayer mediaPlayer;
    private NiceVideoPlayerController controller;
    private String url;
    private boolean loop;
    private boolean savePosition;
    private int currentState = STATE_IDLE;
    private int currentMode = MODE_NORMAL;
    private int videoWidth;
    private int videoHeight;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Both player types play through MediaPlayer here. */
    public void setPlayerType(int playerType) {
    }

    /** The headers are not sent: MediaPlayer gets the URL alone (callers pass none). */
    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
    }

    public void setController(NiceVideoPlayerController newController) {
        if (controller != null) {
            container.removeView(controller);
        }
        controller = newController;
        controller.setNiceVideoPlayer(this);
        controller.reset();
        container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(loop);
        }
    }

    public void setSavePosition(boolean savePosition) {
        this.savePosition = savePosition;
    }

    public void start() {
        if (currentState != STATE_IDLE) {
            return;
        }
        // Each start builds a new player, but unlike the library's start this one requests no
        // audio focus and registers with no player manager, so starting another NiceVideoPlayer
        // does not release this one.
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(loop);
        mediaPlayer.setOnPreparedListener(this::onPrepared);
        mediaPlayer.setOnCompletionListener(mp -> onCompleted());
        mediaPlayer.setOnErrorListener(this::onError);
        mediaPlayer.setOnInfoListener(this::onInfo);
        mediaPlayer.setOnVideoSizeChangedListener(this::onVideoSizeChanged);
        addSurfaceView();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            setState(STATE_ERROR);
        }
    }

    private void addSurfaceView() {
        videoWidth = 0;
        videoHeight = 0;
        // The picture is drawn on a SurfaceView sized to the video's aspect ratio, where the
        // library renders into a TextureView.
        surfaceView = new SurfaceView(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Fits the video's aspect ratio inside the space given.
                int width = getDefaultSize(videoWidth, widthMeasureSpec);
                int height = getDefaultSize(videoHeight, heightMeasureSpec);
                if (videoWidth > 0 && videoHeight > 0) {
                    if (videoWidth * height > width * videoHeight) {
                        height = width * videoHeight / videoWidth;
                    } else {
                        width = height * videoWidth / videoHeight;
                    }
                }
                setMeasuredDimension(width, height);
            }
        };
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        container.addView(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void onPrepared(IMediaPlayer mp) {
        setState(STATE_PREPARED);
        mp.start();
        long saved = savePosition ? positions().getLong(url, 0) : 0;
        if (saved > 0) {
            mp.seekTo(saved);
        }
        setState(STATE_PLAYING);
    }

    private void onCompleted() {
        if (savePosition) {
            positions().edit().remove(url).apply();
        }
        setState(STATE_COMPLETED);
    }

    private boolean onError(IMediaPlayer mp, int what, int extra) {
        // -38 is MediaPlayer's "called in a wrong state" notice, not a playback failure.
        if (what != -38) {
            setState(STATE_ERROR);
        }
        return true;
    }

    private boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (currentState == STATE_PLAYING) {
                setState(STATE_BUFFERING_PLAYING);
            } else if (currentState == STATE_PAUSED) {
                setState(STATE_BUFFERING_PAUSED);
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (currentState == STATE_BUFFERING_PLAYING) {
                setState(STATE_PLAYING);
            } else if (currentState == STATE_BUFFERING_PAUSED) {
                setState(STATE_PAUSED);
            }
        }
        return true;
    }

    private void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        videoWidth = width;
        videoHeight = height;
        if (surfaceView != null) {
            surfaceView.requestLayout();
        }
    }

    /** Resumes from pause, replays after completion, and opens the source again after an error. */
    public void restart() {
        if (currentState == STATE_PAUSED || currentState == STATE_COMPLETED) {
            // A completed video is replayed by calling start on the same player, whereas the
            // library resets its player and opens the source again for both the completed and the
            // error state.
            mediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (currentState == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            setState(STATE_BUFFERING_PLAYING);
        } else if (currentState == STATE_ERROR) {
            releasePlayer();
            start();
        }
    }

    public void pause() {
        if (currentState == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (currentState == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_BUFFERING_PAUSED);
        } else {
            return;
        }
        keepPosition();
    }

    public void seekTo(long pos) {
        if (hasSource()) {
            mediaPlayer.seekTo(pos);
        }
    }

    public boolean isPlaying() {
        return currentState == STATE_PLAYING;
    }

    /** Playing, or waiting for data while meant to play. */
    public boolean isPlay() {
        return currentState == STATE_PLAYING || currentState == STATE_BUFFERING_PLAYING;
    }

    public boolean isPaused() {
        return currentState == STATE_PAUSED;
    }

    public boolean isIdle() {
        return currentState == STATE_IDLE;
    }

    public boolean isFullScreen() {
        return currentMode == MODE_FULL_SCREEN;
    }

    public boolean isTinyWindow() {
        return currentMode == MODE_TINY_WINDOW;
    }

    public long getDuration() {
        return hasSource() ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return hasSource() ? mediaPlayer.getCurrentPosition() : 0;
    }

    private boolean hasSource() {
        return mediaPlayer != null && currentState != STATE_IDLE && currentState != STATE_PREPARING
                && currentState != STATE_ERROR;
    }

    public void enterFullScreen() {
        Activity activity = NiceUtil.scanForActivity(getContext());
        if (currentMode == MODE_FULL_SCREEN || activity == null) {
            return;
        }
        // Only the orientation and the window's fullscreen flag change here, whereas the library
        // also hides the action bar on entering full screen and shows it again on leaving.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        removeView(container);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setMode(MODE_FULL_SCREEN);
    }

    public boolean exitFullScreen() {
        return leaveMode(MODE_FULL_SCREEN);
    }

    /**
     * No method here ever sets MODE_TINY_WINDOW, so this always returns false, unlike the library,
     * which has enterTinyWindow to float the player in a small window.
     */
    public boolean exitTinyWindow() {
        return leaveMode(MODE_TINY_WINDOW);
    }

    /** Puts the container back into this view when the player is in the given mode. */
    private boolean leaveMode(int mode) {
        Activity activity = NiceUtil.scanForActivity(getContext());
        if (currentMode != mode || activity == null) {
            return false;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((ViewGroup) container.getParent()).removeView(container);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setMode(MODE_NORMAL);
        return true;
    }

    /** Frees the media player and its surface; the player can be started again. */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surfaceView != null) {
            container.removeView(surfaceView);
            surfaceView = null;
        }
        setState(STATE_IDLE);
    }

    public void release() {
        keepPosition();
        exitFullScreen();
        exitTinyWindow();
        releasePlayer();
    }

    private void keepPosition() {
        if (savePosition && hasSource() && currentState != STATE_COMPLETED) {
            positions().edit().putLong(url, mediaPlayer.getCurrentPosition()).apply();
        }
    }

    private SharedPreferences positions() {
        return getContext().getSharedPreferences(POSITION_PREFS, Context.MODE_PRIVATE);
    }

    private void setState(int state) {
        currentState = state;
        setKeepScreenOn(state >= STATE_PREPARING && state <= STATE_PLAYING || state == STATE_BUFFERING_PLAYING);
        if (controller != null) {
            controller.dispatchPlayState(state);
        }
    }

    private void setMode(int mode) {
        currentMode = mode;
        if (controller != null) {
            controller.onPlayModeChanged(mode);
        }
    }
}
