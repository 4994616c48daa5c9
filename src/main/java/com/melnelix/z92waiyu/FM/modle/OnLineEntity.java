/*
 * Serializable holder for an online listing entry, with its id, title, cover address and play
 * state set at construction and changeable through setters.
 */
package com.melnelix.z92waiyu.FM.modle;

import java.io.Serializable;

public class OnLineEntity implements Serializable {


    private int listen_id;
    private String cover_path;
    private String listen_title;
    /**
     * A String here, while FMEntity keeps playState as an int; nothing in this class converts
     * between the two.
     */
    private String playState;


    /**
     * The parameter order puts title before cover_path, unlike the field order, so callers must
     * pass the title second.
     */
    public OnLineEntity(int listen_id, String listen_title, String cover_path, String playState) {
        this.listen_id = listen_id;
        this.listen_title = listen_title;
        this.cover_path = cover_path;
        this.playState = playState;
    }

    public String getCover_path() {
        return cover_path;
    }

    public int getListen_id() {
        return listen_id;
    }

    public String getListen_title() {
        return listen_title;
    }

    public String getPlayState() {
        return playState;
    }

    public void setCover_path(String cover_path) {
        this.cover_path = cover_path;
    }

    public void setListen_id(int listen_id) {
        this.listen_id = listen_id;
    }

    public void setListen_title(String listen_title) {
        this.listen_title = listen_title;
    }

    public void setPlayState(String playState) {
        this.playState = playState;
    }
}
