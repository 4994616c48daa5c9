/*
 * Plays one audio URL at a time through an Ijk media player and reports start, preparation, finish
 * and errors to optional listeners. getInstance returns a new object on every call, so each caller
 * holds its own player and state. The three-argument initMediaPlayer starts playback by itself
 * once prepared and passes the track index to the finish callback on completion; the one-argument
 * form only prepares and leaves starting to start(). isPlay, playIndex and the player field are
 * shared between these paths, the listener lambdas and stop.
 */
package com.melnelix.z92waiyu.utils;

import android.media.AudioManager;

import com.blankj.utilcode.util.LogUtils;
import com.melnelix.z92waiyu.base.MyApplication;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MusicPlayerUtils {
    private float playSpeed = 1.0f;
    private String url;
    private IMediaPlayer mediaPlayer;
    private OnPlayError onPlayError;
    private OnPlayFinish onPlayFinish;
    private onPlayPrepared onPlayPrepared;
    private OnPlayStart onPlayStart;
    /**
     * This flag is set by this class rather than read from the player, so it is already true while
     * a track is still preparing.
     */
    private boolean isPlay = false;
    private int playIndex;
    /**
     * Keeps the last index passed to initMediaPlayer even after playIndex is reset to -1 on finish
     * or stop.
     */
    private int tempIndex;

    private MusicPlayerUtils() {
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public int getTempIndex() {
        return tempIndex;
    }

    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public long getMax() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public String getUrl() {
        if (url == null) return "";
        return url;
    }

    public boolean isOk() {
        return mediaPlayer != null;
    }

    public boolean isPlaying() {
        return isPlay;
    }

    public void initMediaPlayer(String url, int index, boolean isLocalCache) {
        // The request is ignored while isPlay is true. When a player already exists the index and
        // URL are still recorded, but a new player is created only when the field is null.
        if (!isPlay) {
            playIndex = index;
            tempIndex = index;
            this.url = url;
            if (mediaPlayer == null) {
                LogUtils.d("初始化播放器");
                isPlay = true;
                mediaPlayer = new IjkMediaPlayer();
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                ((IjkMediaPlayer) mediaPlayer).setSpeed(playSpeed);
                mediaPlayer.setOnPreparedListener(iMediaPlayer -> {
                    // Completion releases the player and clears isPlay, so the next
                    // initMediaPlayer call can build a fresh player. playIndex is reset, and the
                    // captured index is reported, only when a finish listener is set.
                    mediaPlayer.setOnCompletionListener(iMediaPlayer1 -> {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        if (onPlayFinish != null) {
                            playIndex = -1;
                            onPlayFinish.playFinish(index);
                        }
                        isPlay = false;
                    });
                    mediaPlayer.start();
                    if (onPlayStart != null) {
                        onPlayStart.playStart(index);
                    }
                });
                try {
                    if (isLocalCache) {
                        // For cached playback the server URL is routed through the application's
                        // video cache proxy.
                        String proxyUrl = MyApplication.getVideoCache(MyApplication.getContext()).getProxyUrl(HttpUtil.toServerUrl(url), true);
                        mediaPlayer.setDataSource(proxyUrl);
                    } else {
                        mediaPlayer.setDataSource(HttpUtil.toServerUrl(url));
                    }
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                        // 错误码 -38 不回调
                        if (onPlayError != null && what != -38) {
                            onPlayError.playError();
                        }
                        return false;
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed data source releases the player and clears isPlay, so a later call
                    // can retry.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    isPlay = false;
                    if (onPlayError != null) {
                        onPlayError.playError();
                    }
                }
            }
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            // isPlay is cleared but the player is kept, so start can resume it.
            isPlay = false;
        }
    }

    public void seekTo(int progress) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
    }

    public void setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
        if (mediaPlayer != null) {
            ((IjkMediaPlayer) mediaPlayer).setSpeed(playSpeed);
        }
    }

    public void setVolume(float leftVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, leftVolume);
        }
    }

    public void start() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            isPlay = true;
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            isPlay = false;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            // The finish callback fires only when playIndex is not -1 and then sets it to -1, so a
            // track that already completed or was stopped is not reported twice.
            if (onPlayFinish != null && playIndex != -1) {
                onPlayFinish.playFinish(playIndex);
                playIndex = -1;
            }
        }
    }

    //不带缓存播放，播放单次
    public void initMediaPlayer(String url) {
        // Unlike the indexed variant, this does not check isPlay, and it sets isPlay to true
        // before anything plays. No completion listener is registered, and playback begins only
        // when the caller calls start(), for example from the prepared listener.
        if (mediaPlayer == null) {
            isPlay = true;
            this.url = url;
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            ((IjkMediaPlayer) mediaPlayer).setSpeed(playSpeed);
            mediaPlayer.setOnPreparedListener(iMediaPlayer -> {
                LogUtils.i("播放准备完毕:" + mediaPlayer.getDuration());
                if (onPlayPrepared != null) {
                    onPlayPrepared.playPrepared();
                }
            });
            try {
                mediaPlayer.setDataSource(HttpUtil.toServerUrl(url));
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                    if (onPlayError != null && what != -38) {
                        onPlayError.playError();
                    }
                    return false;
                });
            } catch (IOException e) {
                e.printStackTrace();
                if (onPlayError != null) {
                    onPlayError.playError();
                }
            }
        }
    }

    public static MusicPlayerUtils getInstance() {
        return new MusicPlayerUtils();
    }

    public void setOnPlayError(OnPlayError onPlayError) {
        this.onPlayError = onPlayError;
    }

    public void setOnPlayFinishListener(OnPlayFinish onPlayFinish) {
        this.onPlayFinish = onPlayFinish;
    }

    public void setOnPlayPrepared(MusicPlayerUtils.onPlayPrepared onPlayPrepared) {
        this.onPlayPrepared = onPlayPrepared;
    }

    public void setOnPlayStartListener(OnPlayStart onPlayStart) {
        this.onPlayStart = onPlayStart;
    }

    public void setPlayIndex(int index) {
        playIndex = index;
    }


    public void setPlayLoop() {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
        }
    }

    public interface onPlayPrepared {
        void playPrepared();
    }

    public interface OnPlayError {
        void playError();
    }

    public interface OnPlayFinish {
        void playFinish(int playIndex);
    }

    public interface OnPlayStart {
        void playStart(int playIndex);
    }
}
