// Stand-in for Tencent TUIKit TUIConversation (com.tencent.qcloud.tuikit.tuiconversation), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuiconversation.bean;

/** One row of the conversation list, read from a V2TIMConversation. */
public class ConversationInfo {
    private final String conversationId;
    private final String id;
    private final String title;
    private final String faceUrl;
    private final boolean group;
    private final boolean top;
    private final String lastMessageText;
    private final long lastMessageTime;
    private final int unRead;

    public ConversationInfo(String conversationId, String id, String title, String faceUrl, boolean group, boolean top,
                            String lastMessageText, long lastMessageTime, int unRead) {
        this.conversationId = conversationId;
        this.id = id;
        this.title = title;
        this.faceUrl = faceUrl;
        this.group = group;
        this.top = top;
        this.lastMessageText = lastMessageText;
        this.lastMessageTime = lastMessageTime;
        this.unRead = unRead;
    }

    public String getConversationId() {
        return conversationId;
    }

    /** The user id of a C2C conversation, the group id of a group one. */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The other user's face or the group's. */
    public String getFaceUrl() {
        return faceUrl;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isTop() {
        return top;
    }

    public String getLastMessageText() {
        return lastMessageText;
    }

    /** Seconds. */
    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public int getUnRead() {
        return unRead;
    }
}
