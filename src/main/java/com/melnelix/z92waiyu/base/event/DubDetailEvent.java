/*
 * Carries a dub item's state: a numeric type, its id, a list position, a praise flag held as a
 * string and a praise count, all mutable through setters.
 */
package com.melnelix.z92waiyu.base.event;

public class DubDetailEvent {

    private int type;
    private String dubId;
    private int position;
    private String isPraise;
    private int praiseCount;

    public DubDetailEvent(int type, String dubId, int position, String isPraise, int praiseCount){
        this.type=type;
        this.dubId=dubId;
        this.position=position;
        this.isPraise=isPraise;
        this.praiseCount=praiseCount;
    }

    /**
     * Omits dubId, which stays null, so getDubId returns null for events built with this
     * constructor and only the position identifies the item.
     */
    public DubDetailEvent(int type, int position, String isPraise, int praiseCount){
        this.type=type;
        this.position=position;
        this.isPraise=isPraise;
        this.praiseCount=praiseCount;
    }

    public String getDubId() {
        return dubId;
    }

    /**
     * The praise state is a String, not a boolean, so receivers must compare it against the exact
     * string value the sender stored.
     */
    public String getIsPraise() {
        return isPraise;
    }

    public int getPosition() {
        return position;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getType() {
        return type;
    }

    public void setDubId(String dubId) {
        this.dubId = dubId;
    }

    public void setIsPraise(String isPraise) {
        this.isPraise = isPraise;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setType(int type) {
        this.type = type;
    }
}
