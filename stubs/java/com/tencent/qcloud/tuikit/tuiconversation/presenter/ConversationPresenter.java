// Stand-in for Tencent TUIKit TUIConversation (com.tencent.qcloud.tuikit.tuiconversation), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuiconversation.presenter;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationListAdapter;

import java.util.ArrayList;
import java.util.List;

/** Fills the ConversationListAdapter from the V2TIM conversations and reloads it when they change. */
public class ConversationPresenter {
    private static final int PAGE = 500;

    private ConversationListAdapter adapter;
    private final V2TIMConversationListener conversationListener = new V2TIMConversationListener() {
        @Override
        public void onConversationChanged(List<V2TIMConversation> conversationList) {
            // The changed conversations passed in are ignored, and the whole list is loaded again
            // from the start, whereas TUIKit's presenter merges the changed conversations into the
            // rows it already holds.
            loadConversation(0);
        }
    };

    public void setConversationListener() {
        V2TIMManager.getConversationManager().addConversationListener(conversationListener);
    }

    public void setAdapter(ConversationListAdapter adapter) {
        this.adapter = adapter;
    }

    /** Loads the list from nextSeq on; 0 starts over. */
    public void loadConversation(long nextSeq) {
        if (adapter == null) return;
        V2TIMManager.getConversationManager().getConversationList(nextSeq, PAGE, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                List<ConversationInfo> infos = nextSeq == 0 ? new ArrayList<>() : new ArrayList<>(adapter.getDataSource());
                for (V2TIMConversation conversation : result.getConversationList()) infos.add(toInfo(conversation));
                adapter.setDataSource(infos);
            }

            @Override
            public void onError(int code, String desc) {
                adapter.setDataSource(new ArrayList<>());
            }
        });
    }

    /** Flips the pin of the conversation. */
    public void setConversationTop(ConversationInfo conversation, TUICallback callback) {
        V2TIMManager.getConversationManager().pinConversation(conversation.getConversationId(), !conversation.isTop(), forward(callback));
    }

    public void deleteConversation(ConversationInfo conversation) {
        V2TIMManager.getConversationManager().deleteConversation(conversation.getConversationId(), forward(null));
    }

    private V2TIMCallback forward(TUICallback callback) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                loadConversation(0);
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError(code, desc);
            }
        };
    }

    private static ConversationInfo toInfo(V2TIMConversation conversation) {
        boolean group = conversation.getType() == V2TIMConversation.V2TIM_GROUP;
        V2TIMMessage last = conversation.getLastMessage();
        String text;
        long time;
        if (conversation.getDraftText() != null) {
            text = "[草稿] " + conversation.getDraftText();
            time = conversation.getDraftTimestamp();
        } else if (last == null) {
            text = "";
            time = 0;
        } else {
            text = last.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED ? "[消息已撤回]"
                    : ChatMessageBuilder.buildMessage(last).onGetDisplayString();
            time = last.getTimestamp();
        }
        return new ConversationInfo(conversation.getConversationID(), group ? conversation.getGroupID() : conversation.getUserID(),
                conversation.getShowName(), conversation.getFaceUrl(), group, conversation.isPinned(), text, time, conversation.getUnreadCount());
    }
}
