/*
 * Plays one local audio file at a time through a single MediaPlayer owned by a lazily created
 * shared instance. initMusicPlayer releases any earlier player, builds a new one and prepares it
 * asynchronously. When preparation ends, the listener is told playback is starting and the track
 * starts. Natural completion or stopMusicPlayer reports the finish. The listener is a single
 * field, so each setOnPlayListener call replaces the previous one.
 */
package com.melnelix.z92waiyu.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class LocalMusicPlayer {
    private MediaPlayer mediaPlayer;
    private static LocalMusicPlayer localMusicPlayer;

    public static LocalMusicPlayer getInstance() {
        if (null == localMusicPlayer) {
            localMusicPlayer = new LocalMusicPlayer();
        }
        return localMusicPlayer;
    }

    private OnPlayListener listener;

    public void initMusicPlayer(String filePath) {
        // Releasing first means a new call ends the previous track instead of playing two at once.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The listener hears onPlayStart just before start(), once prepareAsync has
                    // finished.
                    if (listener != null)
                        listener.onPlayStart();
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null)
                        listener.onPlayFinish();
                }
            });
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否正在播放
     */
    public boolean isPlay() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * 停止播放并释放播放器
     */
    public void stopMusicPlayer() {
        if (mediaPlayer == null) {
            return;
        }
        // onPlayFinish fires on a manual stop as well as on natural completion, so the listener
        // cannot tell the two apart.
        if (mediaPlayer != null) {
            if (listener != null)
                listener.onPlayFinish();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 设置监听
     */
    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.listener = onPlayListener;
    }

    public interface OnPlayListener {

        void onPlayStart();

        void onPlayFinish();

    }

}
