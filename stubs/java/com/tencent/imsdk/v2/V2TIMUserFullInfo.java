// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: a client of the IM service of the app's server replacement, only the members this app calls.
package com.tencent.imsdk.v2;

import org.json.JSONObject;

/** A user's profile; for setSelfInfo, the fields that are set change and the others stay. */
public class V2TIMUserFullInfo {
    private String userID;
    private String nickName;
    private String faceUrl;
    private String selfSignature;

    public V2TIMUserFullInfo() {
    }

    V2TIMUserFullInfo(JSONObject json) {
        userID = json.optString("userID");
        nickName = json.optString("nickName");
        faceUrl = json.optString("faceUrl");
        selfSignature = json.optString("selfSignature");
    }

    public String getUserID() {
        return userID;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public void setSelfSignature(String selfSignature) {
        this.selfSignature = selfSignature;
    }

    JSONObject toJson() {
        return V2TIMManager.params("nickName", nickName, "faceUrl", faceUrl, "selfSignature", selfSignature);
    }
}
