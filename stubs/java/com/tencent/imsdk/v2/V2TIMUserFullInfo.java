// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: local in-memory messaging core, only the members this app calls.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {
    private final String userID;

    V2TIMUserFullInfo(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}
