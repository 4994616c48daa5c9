package com.melnelix.z92waiyu.utils;

import android.view.SurfaceView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The dubbing screen's video: a MediaPlayerUtil (starts when prepared) with seeking to a
 * subtitle line for listening (startToPlay) or recording over it (startToDub).
 */
public class DubbingPlayerUtil {

    public interface OnMediaPrepareFinish extends MediaPlayerUtil.OnMediaPrepareFinish {
    }

    private MediaPlayerUtil player;
    private OnMediaPrepareFinish onMediaPrepareFinish;

    public void setOnMediaPrepareFinishListener(OnMediaPrepareFinish onMediaPrepareFinish) {
        this.onMediaPrepareFinish = onMediaPrepareFinish;
        if (player != null) player.setOnMediaPrepareFinishListener(onMediaPrepareFinish);
    }

    /** Starts preparing path in surfaceView. */
    public void create(String path, SurfaceView surfaceView) {
        player = new MediaPlayerUtil(path, surfaceView);
        player.setOnMediaPrepareFinishListener(onMediaPrepareFinish);
    }

    public IMediaPlayer getMediaPlayer() {
        return player == null ? null : player.getMediaPlayer();
    }

    public boolean isPlay() {
        return player != null && player.MediaPlayerIsPlay();
    }

    /** 0 mutes, 1 full volume. */
    public void setVolume(float volume) {
        if (player != null) player.setVol(volume);
    }

    public void seekTo(long position) {
        if (getMediaPlayer() != null) getMediaPlayer().seekTo(position);
    }

    public void start() {
        if (player != null) player.start();
    }

    public void pause() {
        if (player != null) player.pause();
    }

    /** Plays from a line's begin time. */
    public void startToPlay(long beginTime) {
        seekTo(beginTime);
        start();
    }

    /** Plays from a line's begin time while the user records over it. */
    public void startToDub(long beginTime) {
        startToPlay(beginTime);
    }

    public void stopToDub() {
        pause();
    }

    public void reset() {
        if (getMediaPlayer() != null) getMediaPlayer().reset();
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player = null;
        }
    }
}
