/*
 * Event pairing an invite comment status code with the dub id it concerns; both fields are set
 * only in the constructor.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 邀请点评事件
 */
public class InviteCommentEvent {
    private int status;
    private String dubId;

    public InviteCommentEvent(int status, String dubId) {
        this.status = status;
        this.dubId = dubId;
    }

    public int getStatus() {
        return status;
    }

    public String getDubId() {
        return dubId;
    }
}
