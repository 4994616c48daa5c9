/*
 * Event holding the list position of the dub that received a star comment.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 配音达人点评事件
 */
public class DubStarCommentEvent {
    private int position;

    public DubStarCommentEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
