/*
 * Pairs an action string with an FMEntity or a local play id, depending on the constructor, and
 * posts itself on the default EventBus through sendEvent.
 */
package com.melnelix.z92waiyu.base.event;

import com.melnelix.z92waiyu.FM.modle.FMEntity;

import org.greenrobot.eventbus.EventBus;

public class FMDownLoadEvent {
    private String action;
    private FMEntity entity;
    /**
     * Minus one means no local play id was given, as happens with the entity constructor.
     */
    private int localPlayId = -1;

    public FMDownLoadEvent(String action, FMEntity entity) {
        this.action = action;
        this.entity = entity;
    }

    /**
     * The entity stays null here, so receivers get an id but no entity from events built this way.
     */
    public FMDownLoadEvent(String action, int localPlayId) {
        this.action = action;
        this.localPlayId = localPlayId;
    }

    public String getAction() {
        return action;
    }

    public FMEntity getEntity() {
        return entity;
    }

    public int getLocalPlayId() {
        return localPlayId;
    }

    //发送消息
    public void sendEvent() {
        EventBus.getDefault().post(this);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setEntity(FMEntity entity) {
        this.entity = entity;
    }

    public void setLocalPlayId(int localPlayId) {
        this.localPlayId = localPlayId;
    }
}
