/*
 * Streams one audio source at a time through a single, lazily created IjkMediaPlayer held by a
 * process-wide singleton. initMediaPlayer turns the path into a server URL with
 * HttpUtil.toServerUrl and prepares it asynchronously. When preparation ends, playback starts, the
 * stored speed is applied and the start listener fires. Playback completion, player errors and
 * data-source failures all reach the finish listener. The other controls act on whichever player
 * currently exists and do nothing when there is none. Speed, type and both listeners live in
 * fields, so they carry over when stop or completion discards the player and a new one is built.
 */
package com.melnelix.z92waiyu.utils;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class FMMusicPlayerUtil {
    /**
     * Null before the first track, after stop, and after a non-looping track completes; every
     * public method checks it before use.
     */
    private IMediaPlayer mediaPlayer;
    private float speed = 1;
    /**
     * Index supplied by the caller with each speed; this class only stores it and returns it from
     * getSpeedPosition.
     */
    private int speedPosition = 1;
    /**
     * Last buffering percentage from the player; it is not cleared when a new track is loaded.
     */
    private int secondaryProgress;
    private OnPlayFinish onPlayFinish;
    // the stored speed is applied on start only when type is 0
    private int type = 0;
    private OnPlayStart onPlayStart;
    /**
     * isPlaying returns this flag and does not query the player; it is set when a prepared track
     * starts.
     */
    private boolean isPlay;
    private static FMMusicPlayerUtil fmMusicPlayerUtil;

    private FMMusicPlayerUtil() {
    }

    public static FMMusicPlayerUtil getInstance() {
        if (fmMusicPlayerUtil == null) {
            fmMusicPlayerUtil = new FMMusicPlayerUtil();
        }
        return fmMusicPlayerUtil;
    }

    /**
     * Position in milliseconds, narrowed from long to int; 0 when there is no player.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getMax() {
        if (mediaPlayer != null) {
            return (int) mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * A null or empty path returns without any callback. Otherwise the first branch builds a
     * player and attaches listeners, and the else branch reuses the existing player and its
     * listeners.
     */
    public void initMediaPlayer(String audioPath) {
        if (audioPath != null && !"".equals(audioPath)) {
            if (mediaPlayer == null) {
                mediaPlayer = new IjkMediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Puts the fresh player in the idle state before listeners and the data source are
                // set.
                mediaPlayer.reset();
                mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer mp) {

                        // Attached only after preparation succeeds. When not looping, it releases
                        // the player and nulls the field first, then notifies the finish listener,
                        // so the next initMediaPlayer builds a new player.
                        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(IMediaPlayer mp) {
                                if (!mediaPlayer.isLooping()) {
                                    if (mediaPlayer != null) {
                                        mediaPlayer.stop();
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                    }
                                    if (onPlayFinish != null) {
                                        onPlayFinish.playFinish();
                                    }
                                }
                            }
                        });
                        mediaPlayer.start();
                        ((IjkMediaPlayer) mediaPlayer).setSpeed(type == 0 ? speed : 1);
                        isPlay = true;
                        if (onPlayStart != null) {
                            onPlayStart.playStart();
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
                        // Returns true, marking the error handled, only when a finish listener
                        // exists; with none, false is returned and nothing else happens here.
                        if (onPlayFinish != null) {
                            onPlayFinish.playFinish();
                            ToastUtil.show("播放失败~");
                            return true;
                        }
                        return false;
                    }
                });

                mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
                        secondaryProgress = i;
                    }
                });

                try {
                    mediaPlayer.setDataSource(HttpUtil.toServerUrl(audioPath));
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    postPlayFinish();
                }
            } else {
                // reset returns the reused player to idle so setDataSource is accepted again.
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(HttpUtil.toServerUrl(audioPath));
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    postPlayFinish();
                }
            }
        }
    }

    // Posted, as the player's own errors are, so it reaches the finish listener that the caller
    // sets after initMediaPlayer.
    private void postPlayFinish() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onPlayFinish != null) {
                onPlayFinish.playFinish();
            }
        });
    }

    public void pause() {
        // Any exception from the player is printed and swallowed, so the caller sees no change.
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play() {
        try {
            if (mediaPlayer != null) {
                // Resumes only an existing player; it never loads a track.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    public void setLoop(boolean isLoop) {
        // The flag is not stored, so it applies only to the current player and must be set again
        // after a new one is built.
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(isLoop);
        }
    }

    public void setSpeed(float speed, int speedIndex) {
        // Stored even without a player, so the next prepared track uses it when type is 0. An
        // existing player gets the speed at once, whatever the type.
        this.speed = speed;
        this.speedPosition = speedIndex;
        if (mediaPlayer != null) {
            ((IjkMediaPlayer) mediaPlayer).setSpeed(speed);
        }
    }

    //释放player资源
    public void stop() {
        // Once the field is null, the next initMediaPlayer builds a new player with new listeners.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public int getSecondaryProgressPosition() {
        return secondaryProgress;
    }

    public int getSpeedPosition() {
        return speedPosition;
    }

    public int getType() {
        return type;
    }

    public boolean isPlaying() {
        return isPlay;
    }

    public void setOnPlayFinishListener(OnPlayFinish onPlayFinish) {
        this.onPlayFinish = onPlayFinish;
    }

    public void setOnPlayStartListener(OnPlayStart onPlayStart) {
        this.onPlayStart = onPlayStart;
    }

    public void setType(int type) {
        // Read only in onPrepared, so a change affects the next prepared track, not the current
        // one.
        this.type = type;
    }

    public interface OnPlayFinish {
        void playFinish();
    }

    public interface OnPlayStart {
        void playStart();
    }

}
