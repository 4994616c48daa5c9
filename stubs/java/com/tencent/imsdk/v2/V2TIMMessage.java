// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: local in-memory messaging core, only the members this app calls.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of the local store. Sender, peer and self are read against the logged-in user,
 * so one stored message serves both sides of a chat.
 */
public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;

    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_LOCAL_REVOKED = 6;

    public static final int V2TIM_RECEIVE_MESSAGE = 0;
    public static final int V2TIM_NOT_RECEIVE_MESSAGE = 1;
    public static final int V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE = 2;

    final String msgID;
    final int elemType;
    final V2TIMElem elem;
    final List<String> atUserList = new ArrayList<>();
    String sender;
    String receiver;
    String groupID;
    long timestamp;
    int status;
    private String cloudCustomData;

    V2TIMMessage(String msgID, int elemType, V2TIMElem elem) {
        this.msgID = msgID;
        this.elemType = elemType;
        this.elem = elem;
    }

    public String getMsgID() {
        return msgID;
    }

    public int getElemType() {
        return elemType;
    }

    public String getSender() {
        return sender;
    }

    /** Read from the sender's member profile. */
    public String getNickName() {
        return new V2TIMGroupMemberFullInfo(sender).getNickName();
    }

    public String getNameCard() {
        return new V2TIMGroupMemberFullInfo(sender).getNameCard();
    }

    /** C2C: the other side of the chat as seen by the logged-in user; null for group messages. */
    public String getUserID() {
        if (groupID != null) return null;
        return isSelf() ? receiver : sender;
    }

    public String getGroupID() {
        return groupID;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(V2TIMManager.getInstance().getLoginUser());
    }

    /** Seconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public int getStatus() {
        return status;
    }

    public String getCloudCustomData() {
        return cloudCustomData;
    }

    public void setCloudCustomData(String data) {
        cloudCustomData = data;
    }

    public V2TIMTextElem getTextElem() {
        return elem instanceof V2TIMTextElem ? (V2TIMTextElem) elem : null;
    }

    public V2TIMCustomElem getCustomElem() {
        return elem instanceof V2TIMCustomElem ? (V2TIMCustomElem) elem : null;
    }

    public V2TIMImageElem getImageElem() {
        return elem instanceof V2TIMImageElem ? (V2TIMImageElem) elem : null;
    }

    public V2TIMSoundElem getSoundElem() {
        return elem instanceof V2TIMSoundElem ? (V2TIMSoundElem) elem : null;
    }

    public V2TIMVideoElem getVideoElem() {
        return elem instanceof V2TIMVideoElem ? (V2TIMVideoElem) elem : null;
    }

    public V2TIMFileElem getFileElem() {
        return elem instanceof V2TIMFileElem ? (V2TIMFileElem) elem : null;
    }

    /** The id of the conversation this message is in for owner, or null when owner is not part of it. */
    String conversationIdFor(String owner) {
        if (groupID != null) return V2TIMConversation.GROUP_PREFIX + groupID;
        if (owner.equals(sender)) return V2TIMConversation.C2C_PREFIX + receiver;
        if (owner.equals(receiver)) return V2TIMConversation.C2C_PREFIX + sender;
        return null;
    }
}
