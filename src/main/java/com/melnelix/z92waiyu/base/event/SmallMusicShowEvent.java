/*
 * Event telling whether the small music bar should be shown or hidden.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 小音乐播放条显示事件
 */
public class SmallMusicShowEvent {
    private boolean show;

    public SmallMusicShowEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
