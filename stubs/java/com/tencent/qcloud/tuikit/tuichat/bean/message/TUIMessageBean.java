// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * A message as the chat list shows it. Message types are the V2TIM element types. Fields are
 * transient so that Gson writes only a custom bean's own payload when the app sends one.
 */
public abstract class TUIMessageBean {
    public static final int MSG_TYPE_TEXT = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
    public static final int MSG_TYPE_IMAGE = V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE;
    public static final int MSG_TYPE_VIDEO = V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO;
    public static final int MSG_TYPE_FILE = V2TIMMessage.V2TIM_ELEM_TYPE_FILE;

    private transient V2TIMMessage v2TIMMessage;
    private transient String id;
    private transient String extra;

    /** Binds the bean to its message before onProcessMessage reads the payload. */
    public void setCommonAttribute(V2TIMMessage message) {
        v2TIMMessage = message;
        id = message.getMsgID();
    }

    public abstract void onProcessMessage(V2TIMMessage v2TIMMessage);

    /** The one-line text of the message in lists and previews. */
    public abstract String onGetDisplayString();

    /** Extra text a bean keeps beside its payload. */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    public V2TIMMessage getV2TIMMessage() {
        return v2TIMMessage;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMsgType() {
        return v2TIMMessage == null ? 0 : v2TIMMessage.getElemType();
    }

    public boolean isRevoked() {
        return v2TIMMessage != null && v2TIMMessage.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
    }

    public String getSender() {
        return v2TIMMessage == null ? null : v2TIMMessage.getSender();
    }

    public String getNickName() {
        return v2TIMMessage == null ? null : v2TIMMessage.getNickName();
    }

    public String getNameCard() {
        return v2TIMMessage == null ? null : v2TIMMessage.getNameCard();
    }

    /** Name card, else nick name, else the sender's id. */
    public String getUserDisplayName() {
        if (getNameCard() != null && !getNameCard().isEmpty()) return getNameCard();
        if (getNickName() != null && !getNickName().isEmpty()) return getNickName();
        return getSender();
    }

    /** Seconds. */
    public long getMessageTime() {
        return v2TIMMessage == null ? 0 : v2TIMMessage.getTimestamp();
    }

    public boolean isSelf() {
        return v2TIMMessage != null && v2TIMMessage.isSelf();
    }

    public boolean isGroup() {
        return v2TIMMessage != null && v2TIMMessage.getGroupID() != null;
    }

    public String getGroupId() {
        return v2TIMMessage == null ? null : v2TIMMessage.getGroupID();
    }

    public String getUserId() {
        return v2TIMMessage == null ? null : v2TIMMessage.getUserID();
    }
}
