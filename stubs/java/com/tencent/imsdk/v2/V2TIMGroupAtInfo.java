// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: a client of the IM service of the app's server replacement, only the members this app calls.
package com.tencent.imsdk.v2;

/** One @-mention of the owner in a group conversation, kept until the conversation is read. */
public class V2TIMGroupAtInfo {
    private final String msgID;

    V2TIMGroupAtInfo(String msgID) {
        this.msgID = msgID;
    }

    @Override
    public String toString() {
        return "V2TIMGroupAtInfo{msgID=" + msgID + "}";
    }
}
