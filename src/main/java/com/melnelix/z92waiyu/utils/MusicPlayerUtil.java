/*
 * Plays one remote audio track at a time through an Android MediaPlayer, rewriting the address
 * with HttpUtil.toServerUrl and optionally routing it through the application's
 * HttpProxyCacheServer. There are two setup paths. The indexed one starts playback as soon as
 * preparation ends and reports start, finish and errors with the list position. The plain one only
 * prepares and notifies onPlayPrepared, leaving start() to the caller. A null mediaPlayer means no
 * track is loaded, and playIndex becomes -1 once a finish has been reported.
 */
package com.melnelix.z92waiyu.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.danikula.videocache.HttpProxyCacheServer;
import com.melnelix.z92waiyu.base.MyApplication;

import java.io.IOException;

public class MusicPlayerUtil {

    private MediaPlayer mediaPlayer;

    /**
     * Set true before preparation and cleared by pause, stop, completion and release on error; the
     * indexed initMediaPlayer returns at once while it is true.
     */
    private boolean isPlay = false;

    private String url;

    /**
     * playIndex is the position stop() reports and is reset to -1 after a report; tempIndex keeps
     * the last position passed in and is never reset.
     */
    private int playIndex, tempIndex;


    private OnPlayFinish onPlayFinish;
    private OnPlayStart onPlayStart;
    private OnPlayError onPlayError;
    private onPlayPrepared onPlayPrepared;

    private MusicPlayerUtil() {

    }


    //获取当前播放posotion
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    //获取音频总时长
    public int getMax() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Creates the player and calls prepareAsync, so playback begins later in onPrepared, not in
     * this call.
     */
    public void initMediaPlayer(String url, final int position, boolean isCache) {
        if (isPlay) {
            return;
        }
        playIndex = position;
        tempIndex = position;
        this.url = url;
        // When a paused player still exists, isPlay is false, so the url and indexes above are
        // updated but no new player is created and the old track stays loaded.
        if (mediaPlayer == null) {
            LogUtil.e("初始化播放器");
            isPlay = true;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.reset();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    //准备完毕设置播放完毕监听
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            if (onPlayFinish != null) {
                                // playIndex is reset only when a finish listener exists, so
                                // without one a later stop() or error still sees the old index.
                                playIndex = -1;
                                onPlayFinish.playFinish(position);
                            }
                            isPlay = false;

                        }
                    });
                    //播放开始
                    mediaPlayer.start();
                    if (onPlayStart != null) {
                        onPlayStart.playStart(position);
                    }
                }
            });
            try {
                if (isCache) {
                    // The cache proxy returns a local address that serves the server file while
                    // storing it, so replaying a cached track need not download it again.
                    HttpProxyCacheServer proxy = MyApplication.getVideoCache(MyApplication.getContext());
                    String proxyUrl = proxy.getProxyUrl(HttpUtil.toServerUrl(url), true);
                    mediaPlayer.setDataSource(proxyUrl);
                } else {
                    mediaPlayer.setDataSource(HttpUtil.toServerUrl(url));
                }
                mediaPlayer.prepareAsync();

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Errors with what == -38 are not reported and keep the player; other
                        // errors release it and report the finish, as the completion listener
                        // would, which is not called once the player is released.
                        if (onPlayError != null && what != -38) {
                            onPlayError.playError();
                        }
                        // Comparing with mp keeps a late error from a player that has already been
                        // replaced from releasing the current one.
                        if (what != -38 && mediaPlayer == mp) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                            isPlay = false;
                            if (onPlayFinish != null && playIndex != -1) {
                                playIndex = -1;
                                onPlayFinish.playFinish(position);
                            }
                        }
                        return false;
                    }
                });
            } catch (IOException e) {
                // setDataSource failed; the player is released so that a later initMediaPlayer
                // call can build a fresh one.
                e.printStackTrace();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                isPlay = false;
                if (onPlayError != null) {
                    onPlayError.playError();
                }
            }
        }
    }

    /**
     * Keeps the prepared player so that start() can resume from the same position.
     */
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            isPlay = false;
        }
    }

    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);

        }
    }

    public void start() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            isPlay = true;

        }
    }

    /**
     * Reports playIndex, which setPlayIndex may have changed, and then sets it to -1 so a repeated
     * stop or a later error does not report the finish twice.
     */
    public void stop() {
        if (mediaPlayer != null) {
            isPlay = false;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (onPlayFinish != null && playIndex != -1) {
                onPlayFinish.playFinish(playIndex);
                playIndex = -1;
            }
        }
    }


    /**
     * Unlike the indexed overload, this has no isPlay guard, sets no completion listener and does
     * not release the player on error; the caller must call start() after playPrepared.
     */
    public void initMediaPlayer(String url) {
        if (mediaPlayer == null) {
            isPlay = true;
            this.url = url;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    LogUtil.e("播放准备完毕:" + mediaPlayer.getDuration());
                    if (onPlayPrepared != null) {
                        onPlayPrepared.playPrepared();
                    }
                }
            });
            try {
                mediaPlayer.setDataSource(HttpUtil.toServerUrl(url));
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Errors are reported, but mediaPlayer stays set, so isOk() keeps
                        // returning true after a failed load until stop() is called.
                        if (onPlayError != null && what != -38) {
                            onPlayError.playError();
                        }
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                if (onPlayError != null) {
                    onPlayError.playError();
                }
            }
        }
    }


    /**
     * Each call builds a separate instance with its own player and flags, so callers must keep the
     * returned object to control that playback.
     */
    public static MusicPlayerUtil getInstance() {
        return new MusicPlayerUtil();
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public int getTempIndex() {
        return tempIndex;
    }

    public String getUrl() {
        // An empty string means that no url has been set yet.
        return url == null ? "" : url;
    }

    /**
     * Tells whether a player object exists, which differs from isPlaying(): a paused player is ok
     * but not playing.
     */
    public boolean isOk() {
        return mediaPlayer != null;
    }

    public boolean isPlaying() {
        return isPlay;
    }


    public void setOnPlayError(OnPlayError onPlayError) {
        this.onPlayError = onPlayError;
    }

    public void setOnPlayFinishListener(OnPlayFinish onPlayFinish) {
        this.onPlayFinish = onPlayFinish;
    }

    public void setOnPlayPrepared(MusicPlayerUtil.onPlayPrepared onPlayPrepared) {
        this.onPlayPrepared = onPlayPrepared;
    }

    public void setOnPlayStartListener(OnPlayStart onPlayStart) {
        this.onPlayStart = onPlayStart;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }


    /**
     * Only affects the current player; a player created by a later initMediaPlayer call does not
     * loop, so call this after initialisation.
     */
    public void setPlayLoop() {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
        }
    }


    public interface OnPlayFinish {
        void playFinish(int position);
    }

    public interface OnPlayStart {
        void playStart(int position);
    }

    public interface OnPlayError {
        void playError();
    }

    public interface onPlayPrepared {
        void playPrepared();
    }


}
