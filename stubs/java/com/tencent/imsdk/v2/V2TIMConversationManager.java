// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: local in-memory messaging core, only the members this app calls.
package com.tencent.imsdk.v2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The conversations of each user, made when a message or a draft first lands in them. */
public class V2TIMConversationManager {
    private final Map<String, Map<String, V2TIMConversation>> byOwner = new HashMap<>();
    private final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMConversationManager() {
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        listeners.add(listener);
    }

    /** A conversation with no message yet is answered empty (no draft, nothing unread). */
    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        String me = V2TIMManager.requireLogin(callback);
        if (me == null) return;
        V2TIMConversation conversation;
        synchronized (this) {
            conversation = conversations(me).get(conversationID);
        }
        V2TIMManager.success(callback, conversation != null ? conversation : new V2TIMConversation(me, conversationID));
    }

    /** Pinned first, then the latest activity first; nextSeq is the index to start from. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        String me = V2TIMManager.requireLogin(callback);
        if (me == null) return;
        List<V2TIMConversation> all;
        synchronized (this) {
            all = new ArrayList<>(conversations(me).values());
        }
        all.sort(Comparator.comparing((V2TIMConversation c) -> !c.pinned).thenComparing(c -> -c.orderKey()));
        int from = (int) Math.min(Math.max(nextSeq, 0), all.size());
        int to = Math.min(from + Math.max(count, 0), all.size());
        V2TIMManager.success(callback, new V2TIMConversationResult(new ArrayList<>(all.subList(from, to))));
    }

    /** An empty text clears the draft. */
    public void setConversationDraft(String conversationID, String draftText, V2TIMCallback callback) {
        String me = V2TIMManager.requireLogin(callback);
        if (me == null) return;
        V2TIMConversation conversation;
        synchronized (this) {
            boolean clear = TextUtils.isEmpty(draftText);
            conversation = clear ? conversations(me).get(conversationID) : entry(me, conversationID);
            if (conversation != null) {
                conversation.draftText = clear ? null : draftText;
                conversation.draftTimestamp = clear ? 0 : System.currentTimeMillis() / 1000;
            }
        }
        V2TIMManager.success(callback);
        if (conversation != null) changed(conversation);
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        String me = V2TIMManager.requireLogin(callback);
        if (me == null) return;
        V2TIMConversation conversation;
        synchronized (this) {
            conversation = entry(me, conversationID);
            conversation.pinned = isPinned;
        }
        V2TIMManager.success(callback);
        changed(conversation);
    }

    /** Drops the conversation from the user's list; a later message brings it back. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        String me = V2TIMManager.requireLogin(callback);
        if (me == null) return;
        synchronized (this) {
            conversations(me).remove(conversationID);
        }
        V2TIMManager.success(callback);
    }

    void onNewMessage(V2TIMMessage message, Collection<String> owners) {
        for (String owner : owners) {
            V2TIMConversation conversation;
            synchronized (this) {
                conversation = entry(owner, message.conversationIdFor(owner));
                if (!owner.equals(message.sender)) {
                    conversation.unreadCount++;
                    if (message.atUserList.contains(owner)) conversation.groupAtInfoList.add(new V2TIMGroupAtInfo(message.msgID));
                }
            }
            changed(conversation);
        }
    }

    /** A message was revoked or deleted: the last message of its conversations may differ. */
    void onMessageChanged(V2TIMMessage message) {
        List<V2TIMConversation> touched = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, Map<String, V2TIMConversation>> owner : byOwner.entrySet()) {
                String id = message.conversationIdFor(owner.getKey());
                if (id != null && owner.getValue().containsKey(id)) touched.add(owner.getValue().get(id));
            }
        }
        for (V2TIMConversation conversation : touched) changed(conversation);
    }

    void markRead(String owner, String conversationID) {
        V2TIMConversation conversation;
        synchronized (this) {
            conversation = conversations(owner).get(conversationID);
            if (conversation == null || (conversation.unreadCount == 0 && conversation.groupAtInfoList.isEmpty())) return;
            conversation.unreadCount = 0;
            conversation.groupAtInfoList.clear();
        }
        changed(conversation);
    }

    void onGroupChanged(String groupID) {
        String me = V2TIMManager.getInstance().getLoginUser();
        V2TIMConversation conversation;
        synchronized (this) {
            conversation = me == null ? null : conversations(me).get(V2TIMConversation.GROUP_PREFIX + groupID);
        }
        if (conversation != null) changed(conversation);
    }

    private synchronized V2TIMConversation entry(String owner, String conversationID) {
        return conversations(owner).computeIfAbsent(conversationID, id -> new V2TIMConversation(owner, id));
    }

    private synchronized Map<String, V2TIMConversation> conversations(String owner) {
        return byOwner.computeIfAbsent(owner, o -> new HashMap<>());
    }

    private void changed(V2TIMConversation conversation) {
        if (!conversation.owner.equals(V2TIMManager.getInstance().getLoginUser())) return;
        List<V2TIMConversation> list = Collections.singletonList(conversation);
        for (V2TIMConversationListener listener : listeners) V2TIMManager.post(() -> listener.onConversationChanged(list));
    }
}
