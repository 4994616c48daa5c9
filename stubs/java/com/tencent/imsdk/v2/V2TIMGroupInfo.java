// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: a client of the IM service of the app's server replacement, only the members this app calls.
package com.tencent.imsdk.v2;

import org.json.JSONObject;

/** A group's profile; for setGroupInfo, set what should change: fields left null keep their value. */
public class V2TIMGroupInfo {
    private String groupID;
    private String groupName;
    private String faceUrl;
    private String introduction;
    private int recvOpt;

    public V2TIMGroupInfo() {
    }

    /** A group as the server answered it. */
    V2TIMGroupInfo(JSONObject json) {
        groupID = json.optString("groupID");
        groupName = json.optString("groupName");
        faceUrl = json.optString("faceUrl");
        introduction = json.optString("introduction");
        recvOpt = json.optInt("recvOpt");
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /** The logged-in user's receive option for this group (V2TIMMessage.V2TIM_*RECEIVE*). */
    public int getRecvOpt() {
        return recvOpt;
    }

    JSONObject toJson() {
        return V2TIMManager.params("groupID", groupID, "groupName", groupName, "faceUrl", faceUrl, "introduction", introduction);
    }
}
