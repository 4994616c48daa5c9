/*
 * Carries a long-pressed chat message and its list position; the fields are final, and getMessage
 * and getMessageBean return the same object.
 */
package event;

import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/**
 * 聊天消息长按事件：被长按的消息和它在列表中的位置
 */
public class ChatMessageEvent {
    private final TUIMessageBean messageBean;
    private final int position;

    public ChatMessageEvent(TUIMessageBean messageBean, int position) {
        this.messageBean = messageBean;
        this.position = position;
    }

    public TUIMessageBean getMessageBean() {
        return messageBean;
    }

    public TUIMessageBean getMessage() {
        return messageBean;
    }

    public int getPosition() {
        return position;
    }
}
