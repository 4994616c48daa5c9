/*
 * Plays a video on a SurfaceView through one MediaPlayer. create makes the player and attaches or
 * detaches its display as the view's surface is created or destroyed. It then prepares the player
 * asynchronously, and when preparing finishes the caller is told through onMediaPrepareFinish and
 * starts playback via getMediaPlayer. stop releases the player and clears the field, after which
 * the null checks make the other calls do nothing until create runs again.
 */
package com.melnelix.z92waiyu.utils;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A video in a SurfaceView with the system MediaPlayer; prepared, not started.
 */
public class AndroidMediaPlayerUtil {

    public interface OnMediaPrepareFinish {
        void mediaPrepareFinish();
    }

    private MediaPlayer mediaPlayer;
    private OnMediaPrepareFinish onMediaPrepareFinish;

    public void setOnMediaPrepareFinishListener(OnMediaPrepareFinish onMediaPrepareFinish) {
        this.onMediaPrepareFinish = onMediaPrepareFinish;
    }

    public void create(String path, SurfaceView surfaceView) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            // The listener field is read only when preparing finishes, so
            // setOnMediaPrepareFinishListener may be called before or after create.
            if (onMediaPrepareFinish != null) onMediaPrepareFinish.mediaPrepareFinish();
        });
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mediaPlayer != null) mediaPlayer.setDisplay(null);
            }
        });
        try {
            mediaPlayer.setDataSource(HttpUtil.toServerUrl(path));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // When setDataSource throws, prepareAsync is skipped, so the failure is only logged
            // and mediaPrepareFinish never fires.
            LogUtil.e("AndroidMediaPlayerUtil " + path + ": " + e);
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isPlay() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void seekTo(long position) {
        // The int cast keeps only the low 32 bits, so positions above Integer.MAX_VALUE
        // milliseconds wrap.
        if (mediaPlayer != null) mediaPlayer.seekTo((int) position);
    }

    public void pause() {
        if (isPlay()) mediaPlayer.pause();
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
