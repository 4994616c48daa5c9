// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.presenter;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

import java.util.ArrayList;
import java.util.List;

/** Loads a chat's history into the MessageAdapter, adds what comes into it, sends into it and keeps it read while shown. */
public abstract class ChatPresenter {
    /**
     * Up to 200 messages are loaded once, with no later loads of older ones, unlike TUIKit, whose
     * chat list loads history page by page as it scrolls.
     */
    private static final int HISTORY_COUNT = 200;

    private ChatInfo chatInfo;
    private MessageAdapter adapter;
    private final V2TIMAdvancedMsgListener msgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            if (adapter == null || chatInfo == null) return;
            boolean here = isGroup() ? chatInfo.getId().equals(msg.getGroupID()) : msg.getGroupID() == null && chatInfo.getId().equals(msg.getUserID());
            if (!here) return;
            adapter.addMessage(ChatMessageBuilder.buildMessage(msg));
            markRead();
        }

        @Override
        public void onRecvMessageRevoked(String msgID) {
            if (adapter != null) adapter.onMessageRevoked(msgID);
        }
    };

    public void initListener() {
        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
    }

    public void exitChat() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);
    }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
    }

    public void setAdapter(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    /** Coming back to the chat reads what arrived meanwhile. */
    public void setChatFragmentShow(boolean show) {
        if (show) markRead();
    }

    /** The latest HISTORY_COUNT messages, oldest first. */
    public void loadMessages() {
        V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> newestFirst) {
                List<TUIMessageBean> beans = new ArrayList<>();
                for (int i = newestFirst.size() - 1; i >= 0; i--) beans.add(ChatMessageBuilder.buildMessage(newestFirst.get(i)));
                adapter.setDataSource(beans);
                markRead();
            }

            @Override
            public void onError(int code, String desc) {
                adapter.setDataSource(new ArrayList<>());
            }
        };
        if (isGroup()) {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(chatInfo.getId(), HISTORY_COUNT, null, callback);
        } else {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(chatInfo.getId(), HISTORY_COUNT, null, callback);
        }
    }

    /** Sends into this chat; the sent message joins the list, callback hears the outcome. */
    public void sendMessage(V2TIMMessage message, V2TIMCallback callback) {
        V2TIMManager.getMessageManager().sendMessage(message, isGroup() ? null : chatInfo.getId(), isGroup() ? chatInfo.getId() : null,
                0, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(V2TIMMessage sent) {
                        adapter.addMessage(ChatMessageBuilder.buildMessage(sent));
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.onError(code, desc);
                    }
                });
    }

    public boolean isGroup() {
        return chatInfo.getType() == V2TIMConversation.V2TIM_GROUP;
    }

    private void markRead() {
        if (chatInfo == null) return;
        if (isGroup()) {
            V2TIMManager.getMessageManager().markGroupMessageAsRead(chatInfo.getId(), null);
        } else {
            V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), null);
        }
    }
}
