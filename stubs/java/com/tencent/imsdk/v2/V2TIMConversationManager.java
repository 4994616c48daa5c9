// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: a client of the IM service of the app's server replacement, only the members this app calls.
package com.tencent.imsdk.v2;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The signed-in user's conversations, kept by the server: those with a message, draft or pin, and one per group of theirs. */
public class V2TIMConversationManager {
    private final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMConversationManager() {
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        listeners.add(listener);
    }

    /** A conversation with no message yet is answered empty (no draft, nothing unread). */
    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        if (V2TIMManager.requireLogin(callback) == null) return;
        V2TIMManager.ask("conversation", V2TIMManager.params("conversationID", conversationID), callback, data -> {
            if (callback != null) callback.onSuccess(new V2TIMConversation((JSONObject) data));
        });
    }

    /** Pinned first, then the latest activity first; nextSeq is the index to start from. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        if (V2TIMManager.requireLogin(callback) == null) return;
        V2TIMManager.ask("conversations", V2TIMManager.params("nextSeq", nextSeq, "count", count), callback, data -> {
            List<V2TIMConversation> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) data).length(); i++) list.add(new V2TIMConversation(((JSONArray) data).getJSONObject(i)));
            if (callback != null) callback.onSuccess(new V2TIMConversationResult(list));
        });
    }

    /** An empty text clears the draft. */
    public void setConversationDraft(String conversationID, String draftText, V2TIMCallback callback) {
        if (V2TIMManager.requireLogin(callback) == null) return;
        V2TIMManager.ask("setDraft", V2TIMManager.params("conversationID", conversationID, "draftText", TextUtils.isEmpty(draftText) ? null : draftText),
                callback, data -> V2TIMManager.changed(callback));
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        if (V2TIMManager.requireLogin(callback) == null) return;
        V2TIMManager.ask("pin", V2TIMManager.params("conversationID", conversationID, "pinned", isPinned), callback, data -> V2TIMManager.changed(callback));
    }

    /** Drops the conversation from the user's list; a later message brings it back. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        if (V2TIMManager.requireLogin(callback) == null) return;
        V2TIMManager.ask("deleteConversation", V2TIMManager.params("conversationID", conversationID), callback, data -> V2TIMManager.changed(callback));
    }

    /** Tells the listeners of conversations that changed (main thread). */
    void changed(List<V2TIMConversation> conversations) {
        for (V2TIMConversationListener listener : listeners) listener.onConversationChanged(conversations);
    }
}
