// Stand-in for the NiceVideoPlayer fork (com.xiao.nicevideoplayer), not served: only the members this app calls.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

/**
 * The view laid over a {@link NiceVideoPlayer}. The player reports its state and mode changes here;
 * while it plays, updateProgress runs every {@link #PROGRESS_INTERVAL} ms. The gesture and
 * show hooks are empty by default: this stand-in drives no swipe gestures.
 */
public abstract class NiceVideoPlayerController extends FrameLayout {
    static final long PROGRESS_INTERVAL = 300;

    protected NiceVideoPlayer mNiceVideoPlayer;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    void setNiceVideoPlayer(NiceVideoPlayer player) {
        mNiceVideoPlayer = player;
    }

    /** Called by the player on every state change: runs the progress timer, then the subclass. */
    void dispatchPlayState(int playState) {
        removeCallbacks(progressTask);
        if (playState == NiceVideoPlayer.STATE_PLAYING || playState == NiceVideoPlayer.STATE_BUFFERING_PLAYING) {
            post(progressTask);
        } else if (playState == NiceVideoPlayer.STATE_IDLE) {
            reset();
        }
        onPlayStateChanged(playState);
    }

    public abstract void setTitle(String title);

    public abstract void setImage(@DrawableRes int resId);

    public abstract ImageView imageView();

    public abstract void setLenght(long length);

    public abstract void onPlayStateChanged(int playState);

    public abstract void onPlayModeChanged(int playMode);

    public abstract void reset();

    public abstract void updateProgress();

    public void showChangePosition(long duration, int newPositionProgress) {
    }

    public void hideChangePosition() {
    }

    public void showChangeVolume(int newVolumeProgress) {
    }

    public void hideChangeVolume() {
    }

    public void showChangeBrightness(int newBrightnessProgress) {
    }

    public void hideChangeBrightness() {
    }

    public void onShowBgImageView() {
    }

    public void onShowControllerView() {
    }
}
