// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.bean;

/** The chat a ChatView shows: type V2TIMConversation.V2TIM_C2C with a user id, or V2TIM_GROUP with a group id. */
public class ChatInfo {
    private int type;
    private String id;
    private String chatName;
    private boolean topChat;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public void setTopChat(boolean topChat) {
        this.topChat = topChat;
    }
}
