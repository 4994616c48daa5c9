/*
 * Holds one boolean play flag, given at construction and changeable through setPlay.
 */
package com.melnelix.z92waiyu.base.event;

public class PlayOrStopEvent {

    private boolean isPlay;

    public PlayOrStopEvent(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }
}
