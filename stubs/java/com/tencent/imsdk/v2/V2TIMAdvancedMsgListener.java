// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: a client of the IM service of the app's server replacement, only the members this app calls.
package com.tencent.imsdk.v2;

/** Messages of others that came, and revokes; called on the main thread. */
public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }

    public void onRecvMessageRevoked(String msgID) {
    }
}
