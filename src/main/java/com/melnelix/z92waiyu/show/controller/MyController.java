/*
 * Gives the NiceVideoPlayer a controller that draws no controls and only forwards the player's
 * preparation-finished state to an optional PlayListener. Every other player callback is accepted
 * and ignored, so progress, gestures, titles and images have no visible effect.
 */
package com.melnelix.z92waiyu.show.controller;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.xiao.nicevideoplayer.NiceVideoPlayerController;

public class MyController extends NiceVideoPlayerController {

    /**
     * The listener fires only if it is set before the player reports state 2.
     */
    public PlayListener playListener;

    public MyController(Context context) {
        super(context);
    }


    @Override
    public void onPlayModeChanged(int playMode) {

    }

    @Override
    public void onPlayStateChanged(int playState) {
        // state 2: the player has finished preparing
        if (playState == 2) {
            // Each report of state 2 calls onPrepared again, so listeners may be notified more
            // than once.
            if (playListener != null) {
                playListener.onPrepared();
            }
        }

    }

    @Override
    public void onShowControllerView() {
    }

    @Override
    public void onShowBgImageView() {
    }

    public void setPlayListener(PlayListener listener) {
        this.playListener = listener;
    }

    @Override
    public void updateProgress() {

    }

    @Override
    public void setLenght(long length) {

    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public ImageView imageView() {
        // No image view is supplied, so callers of imageView() receive null.
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public void showChangeVolume(int volume) {

    }

    @Override
    public void showChangeBrightness(int brightness) {

    }

    @Override
    public void showChangePosition(long duration, int newPositionProgress) {

    }

    @Override
    public void hideChangeVolume() {

    }

    @Override
    public void hideChangeBrightness() {

    }

    @Override
    public void hideChangePosition() {

    }

    @Override
    public void setImage(@DrawableRes int resId) {

    }

    /**
     * The callback passes no arguments, so implementations must query the player themselves for
     * any details.
     */
    public interface PlayListener {
        void onPrepared();
    }

}
