// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: local in-memory messaging core, only the members this app calls.
package com.tencent.imsdk.v2;

/** Revokes of messages; called on the main thread. */
public abstract class V2TIMAdvancedMsgListener {
    public void onRecvMessageRevoked(String msgID) {
    }
}
