// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: a client of the IM service of the app's server replacement, only the members this app calls.
package com.tencent.imsdk.v2;

import org.json.JSONObject;

/** A member as the server answered: their profile's nick name and face, and their name card in the group. */
public class V2TIMGroupMemberFullInfo {
    private final String userID;
    private final String nickName;
    private final String nameCard;
    private final String faceUrl;

    V2TIMGroupMemberFullInfo(JSONObject json) {
        userID = json.optString("userID");
        nickName = json.optString("nickName");
        nameCard = json.optString("nameCard");
        faceUrl = json.optString("faceUrl");
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNameCard() {
        return nameCard;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
