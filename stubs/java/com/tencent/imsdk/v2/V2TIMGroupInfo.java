// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: local in-memory messaging core, only the members this app calls.
package com.tencent.imsdk.v2;

/** Set what should change and hand it to setGroupInfo; fields left null keep their value. */
public class V2TIMGroupInfo {
    private String groupID;
    private String groupName;
    private String faceUrl;
    private String introduction;
    private int recvOpt;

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

    void merge(V2TIMGroupInfo changes) {
        if (changes.groupName != null) groupName = changes.groupName;
        if (changes.faceUrl != null) faceUrl = changes.faceUrl;
        if (changes.introduction != null) introduction = changes.introduction;
    }

    V2TIMGroupInfo copy(int recvOpt) {
        V2TIMGroupInfo copy = new V2TIMGroupInfo();
        copy.groupID = groupID;
        copy.merge(this);
        copy.recvOpt = recvOpt;
        return copy;
    }
}
