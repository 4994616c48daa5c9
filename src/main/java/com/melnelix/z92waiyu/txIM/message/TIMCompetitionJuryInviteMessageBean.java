/*
 * Holds a judge invitation from the competition module: sender avatar, judge id, poster, title,
 * body text and creation time. onParseDataMap fills these through the setters once the base class
 * has read the shared fields.
 */
package com.melnelix.z92waiyu.txIM.message;

import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.util.HashMap;

/**
 * 比赛模块的评委邀请
 */
public class TIMCompetitionJuryInviteMessageBean extends BaseTIMMessageBean {

    private String fromHeadPicture;
    private String juryId;
    private String posterPath;
    private String title;
    private String context;
    /**
     * Stays 0 until parsing, and is also 0 when the payload lacks createTime.
     */
    private long createTime = 0;


    @Override
    public void onParseDataMap(HashMap dataMap) {
        this.setFromHeadPicture(GeneralUtils.getV(dataMap, "fromHeadPicture", ""));
        this.setJuryId(GeneralUtils.getV(dataMap, "juryId", ""));
        this.setPosterPath(GeneralUtils.getV(dataMap, "posterPath", ""));
        // 0L gives a long fallback that matches the long parameter of setCreateTime.
        this.setCreateTime(GeneralUtils.getV(dataMap, "createTime", 0L));
        this.setTitle(GeneralUtils.getV(dataMap, "title", ""));
        // The "context" key is read on its own and is separate from the base content field.
        this.setContext(GeneralUtils.getV(dataMap, "context", ""));
    }

    public String getFromHeadPicture() {
        return fromHeadPicture;
    }

    public void setFromHeadPicture(String fromHeadPicture) {
        this.fromHeadPicture = fromHeadPicture;
    }

    public String getJuryId() {
        return juryId;
    }

    public void setJuryId(String juryId) {
        this.juryId = juryId;
    }

    public String getPosterPath() {
        return posterPath;
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

}
