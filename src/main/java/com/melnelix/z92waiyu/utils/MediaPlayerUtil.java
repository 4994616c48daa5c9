/*
 * Wraps an Ijk media player that plays a video URL onto a SurfaceView. The constructor takes the
 * view's holder, registers surface callbacks, then creates the player and starts asynchronous
 * preparation, so the prepare-finish and error listeners must be set right after construction to
 * receive those events. Once the player is prepared it is bound to the holder, the prepare
 * listener fires and playback starts by itself. stop releases the player and drops the view
 * references, after which the instance cannot play again.
 */
package com.melnelix.z92waiyu.utils;

import android.media.AudioManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MediaPlayerUtil {
    private IMediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private String url;
    private SurfaceView surfaceView;
    private OnMediaErrorListener onMediaErrorListener;
    private OnMediaPrepareFinish onMediaPrepareFinish;

    public MediaPlayerUtil(String url , SurfaceView surfaceView) {
        this.url = url;
        this.surfaceView = surfaceView;
        initSurfaceView();
    }

    private void initMediaPlayer() {
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // If binding the display fails, the prepare listener is not called and playback is not
        // started.
        mediaPlayer.setOnPreparedListener(iMediaPlayer -> {
            try {
                mediaPlayer.setDisplay(surfaceHolder);
            } catch (IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
                LogUtil.e("mediaPlayer绑定Holder出错:" + e.toString());
                return;
            }
            if (onMediaPrepareFinish != null) {
                onMediaPrepareFinish.mediaPrepareFinish();
            }
            LogUtil.e("视频播放器准备完毕:" + mediaPlayer.getDuration());
            start();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            if (onMediaErrorListener != null) {
                onMediaErrorListener.mediaError(mp, what, extra);
            }
            return false;
        });
        // With an empty or null URL no data source is set and nothing is prepared, so the player
        // exists but never starts.
        if (!TextUtils.isEmpty(url)) {
            LogUtil.e("视频链接:" + url);
            try {
                mediaPlayer.setDataSource(HttpUtil.toServerUrl(url));
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                // An IOException here is printed and reported to the error listener once it is set.
                e.printStackTrace();
                // The player is copied into a final local because the lambda needs an effectively
                // final value and runs later, after stop may have changed the field.
                final IMediaPlayer failedPlayer = mediaPlayer;
                surfaceView.post(() -> {
                    if (onMediaErrorListener != null) {
                        onMediaErrorListener.mediaError(failedPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
                    }
                });
            }
        }
    }

    private void initSurfaceView() {
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(new SurfaceHolder.Callback2() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtil.e("surfaceCreated");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtil.e("surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtil.e("surfaceDestroyed");
            }

            @Override
            public void surfaceRedrawNeeded(SurfaceHolder holder) {
                LogUtil.e("surfaceRedrawNeeded");
                // The player is rebound to the holder on each redraw; a NullPointerException after
                // stop has cleared the player is caught and printed.
                try {
                    mediaPlayer.setDisplay(holder);
                } catch (IllegalArgumentException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        initMediaPlayer();
    }

    public boolean MediaPlayerIsPlay() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * Pausing is skipped when nothing is playing, so a second call, or a call before preparation,
     * has no effect.
     */
    public void pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public void setMediaPlayerVolume(int leftVol, int rightVol) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVol, rightVol);
        }
    }

    public void setVol(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Besides releasing the player, this clears the holder and the view, so the object cannot be
     * reused afterwards.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = null;
        surfaceHolder = null;
        surfaceView = null;
    }

    public IMediaPlayer getMediaPlayer() {
        if (mediaPlayer != null) {
            return mediaPlayer;
        }
        return null;
    }

    /**
     * True from construction until stop, whether or not preparation has finished.
     */
    public boolean getMediaPlayerAlreadInit() {
        return mediaPlayer != null;
    }

    /**
     * This has no null check, so it may be called only between construction and stop; the same
     * holds for setLooper.
     */
    public void reloadSurfaceView() {
        mediaPlayer.setDisplay(surfaceHolder);
    }

    public void setLooper(boolean isLoop) {
        mediaPlayer.setLooping(isLoop);
    }

    public void setOnMediaErrorListener(OnMediaErrorListener onMediaErrorListener) {
        this.onMediaErrorListener = onMediaErrorListener;
    }

    public void setOnMediaPrepareFinishListener(OnMediaPrepareFinish onMediaPrepareFinish) {
        this.onMediaPrepareFinish = onMediaPrepareFinish;
    }

    public interface OnMediaErrorListener {
        void mediaError(IMediaPlayer mediaPlayer, int what, int extra);
    }

    public interface OnMediaPrepareFinish {
        void mediaPrepareFinish();
    }
}
