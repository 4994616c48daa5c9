/*
 * Carries playback updates in one mutable class whose constructors fill different groups of
 * fields: progress values, a voice id with its state, or display text with a cover and play state.
 * Fields a constructor leaves out keep their defaults: minus one for the progress ints and the
 * voice id, zero for mode and null for strings. sendEvent posts the object on the default
 * EventBus.
 */
package com.melnelix.z92waiyu.base.event;

import org.greenrobot.eventbus.EventBus;

/**
 * 播放事件
 */
public class FMPlayEvent {

    private String title;
    private String cover;
    private String content;
    private String playStates;
    private String action;
    /**
     * Minus one in currentPosition, MAX and secondaryProgress marks an event that carries no
     * progress, such as one built with only an action.
     */
    private int currentPosition = -1;
    private int MAX = -1;
    private int secondaryProgress = -1;
    private int mode;
    private int playVoiceId = -1;
    private String playVoiceState;

    /**
     * All fields keep their defaults here until the setters fill them.
     */
    public FMPlayEvent() {
    }

    public FMPlayEvent(String action) {
        this.action = action;
    }

    /**
     * Sets only the progress group and mode; title, cover, content, play state and both voice
     * fields keep their defaults.
     */
    public FMPlayEvent(String action, int currentPosition, int MAX, int secondaryProgress, int mode) {
        this.action = action;
        this.currentPosition = currentPosition;
        this.MAX = MAX;
        this.secondaryProgress = secondaryProgress;
        this.mode = mode;
    }

    /**
     * Sets only the voice fields; the progress values stay at minus one and mode at zero.
     */
    public FMPlayEvent(String action, int playVoiceId, String playVoiceState) {
        this.action = action;
        this.playVoiceId = playVoiceId;
        this.playVoiceState = playVoiceState;
    }

    /**
     * The parameter order is content, title, cover, while the fields are declared title, cover,
     * content, so callers must pass content first.
     */
    public FMPlayEvent(String action, String content, String title, String cover, String playStates) {
        this.action = action;
        this.content = content;
        this.title = title;
        this.cover = cover;
        this.playStates = playStates;
    }

    public String getAction() {
        return action;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getMAX() {
        return MAX;
    }

    public String getPlayStates() {
        return playStates;
    }

    public int getPlayVoiceId() {
        return playVoiceId;
    }

    public String getPlayVoiceState() {
        return playVoiceState;
    }

    public int getSecondaryProgress() {
        return secondaryProgress;
    }

    public String getTitle() {
        return title;
    }

    //发送消息
    public void sendEvent() {
        EventBus.getDefault().post(this);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setMAX(int MAX) {
        this.MAX = MAX;
    }

    public void setPlayStates(String playStates) {
        this.playStates = playStates;
    }

    public void setPlayVoiceId(int playVoiceId) {
        this.playVoiceId = playVoiceId;
    }

    public void setPlayVoiceState(String playVoiceState) {
        this.playVoiceState = playVoiceState;
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
