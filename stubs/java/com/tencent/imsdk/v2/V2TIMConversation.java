// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: local in-memory messaging core, only the members this app calls.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** One conversation of one user (the owner): unread count, draft, pin and @-mentions are the owner's own. */
public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    static final String C2C_PREFIX = "c2c_";
    static final String GROUP_PREFIX = "group_";

    final String owner;
    final String conversationID;
    final List<V2TIMGroupAtInfo> groupAtInfoList = new ArrayList<>();
    int unreadCount;
    String draftText;
    long draftTimestamp;
    boolean pinned;

    V2TIMConversation(String owner, String conversationID) {
        this.owner = owner;
        this.conversationID = conversationID;
    }

    public String getConversationID() {
        return conversationID;
    }

    public int getType() {
        return conversationID.startsWith(GROUP_PREFIX) ? V2TIM_GROUP : V2TIM_C2C;
    }

    public String getUserID() {
        return getType() == V2TIM_C2C ? conversationID.substring(C2C_PREFIX.length()) : null;
    }

    public String getGroupID() {
        return getType() == V2TIM_GROUP ? conversationID.substring(GROUP_PREFIX.length()) : null;
    }

    /** Group name when one was set, else the group or user id (no user profiles are kept). */
    public String getShowName() {
        if (getType() == V2TIM_C2C) return getUserID();
        String name = V2TIMManager.getGroupManager().group(getGroupID()).getGroupName();
        return name == null || name.isEmpty() ? getGroupID() : name;
    }

    public String getFaceUrl() {
        if (getType() == V2TIM_C2C) return "";
        String face = V2TIMManager.getGroupManager().group(getGroupID()).getFaceUrl();
        return face == null ? "" : face;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return V2TIMManager.getMessageManager().lastMessage(owner, conversationID);
    }

    public String getDraftText() {
        return draftText;
    }

    /** Seconds. */
    public long getDraftTimestamp() {
        return draftTimestamp;
    }

    public boolean isPinned() {
        return pinned;
    }

    public List<V2TIMGroupAtInfo> getGroupAtInfoList() {
        return new ArrayList<>(groupAtInfoList);
    }

    long orderKey() {
        V2TIMMessage last = getLastMessage();
        return Math.max(last == null ? 0 : last.getTimestamp(), draftTimestamp);
    }
}
