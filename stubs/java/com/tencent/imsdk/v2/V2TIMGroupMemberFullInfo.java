// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: local in-memory messaging core, only the members this app calls.
package com.tencent.imsdk.v2;

/** No profiles or name cards are kept, so those read empty. */
public class V2TIMGroupMemberFullInfo {
    private final String userID;

    V2TIMGroupMemberFullInfo(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return "";
    }

    public String getNameCard() {
        return "";
    }

    public String getFaceUrl() {
        return "";
    }
}
