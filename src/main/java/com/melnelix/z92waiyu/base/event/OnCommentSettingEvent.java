/*
 * Carries a name and an integer permitIden; both are optional and mutable through setters.
 */
package com.melnelix.z92waiyu.base.event;

public class OnCommentSettingEvent {

    private String name;
    private int permitIden;


    public OnCommentSettingEvent() {
    }

    public OnCommentSettingEvent(String name) {
        this.name = name;
    }

    public OnCommentSettingEvent(String name, int permitIden) {
        this.name = name;
        this.permitIden = permitIden;
    }

    /**
     * Turns a null name into an empty string, so callers never get null here, even though setName
     * can still store null.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public int getPermitIden() {
        return permitIden;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermitIden(int permitIden) {
        this.permitIden = permitIden;
    }
}
