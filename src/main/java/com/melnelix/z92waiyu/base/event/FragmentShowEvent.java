/*
 * Event holding a fragment's index and whether it is now shown or hidden, both set once.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * Fragment 显示状态事件
 */
public class FragmentShowEvent {
    private int index;
    private boolean show;

    public FragmentShowEvent(int index, boolean show) {
        this.index = index;
        this.show = show;
    }

    public int getIndex() {
        return index;
    }

    public boolean isShow() {
        return show;
    }
}
