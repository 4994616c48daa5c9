/*
 * Carries an action string plus optional follow state, praise state and praise count, with every
 * field mutable through setters.
 */
package com.melnelix.z92waiyu.base.event;

public class DynamicEvent {
    private String action;
    private String follow;
    private String praiseIden;
    /**
     * Defaults to zero, so an event built with only an action reports a count of zero rather than
     * an unknown value.
     */
    private int praiseCount = 0;

    /**
     * The follow and praiseIden fields stay null when only an action is given.
     */
    public DynamicEvent(String action) {
        this.action = action;
    }

    public DynamicEvent(String action, String follow, String praiseIden, int praiseCount) {
        this.action = action;
        this.follow = follow;
        this.praiseIden = praiseIden;
        this.praiseCount = praiseCount;
    }

    public String getAction() {
        return action;
    }

    public String getFollow() {
        return follow;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public String getPraiseIden() {
        return praiseIden;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setPraiseIden(String praiseIden) {
        this.praiseIden = praiseIden;
    }
}
