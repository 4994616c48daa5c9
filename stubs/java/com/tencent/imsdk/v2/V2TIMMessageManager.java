// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: local in-memory messaging core, only the members this app calls.
package com.tencent.imsdk.v2;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/** The message store: messages are kept in send order; history is read newest first. */
public class V2TIMMessageManager {
    private final List<V2TIMMessage> messages = new ArrayList<>();
    private final Map<String, Integer> c2cReceiveOpts = new HashMap<>();
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, new V2TIMTextElem(text));
    }

    public V2TIMMessage createTextAtMessage(String text, List<String> atUserList) {
        V2TIMMessage message = createTextMessage(text);
        message.atUserList.addAll(atUserList);
        return message;
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, new V2TIMCustomElem(data));
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE, new V2TIMImageElem(imagePath));
    }

    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND, new V2TIMSoundElem(soundPath, duration));
    }

    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO, new V2TIMVideoElem(videoFilePath, snapshotPath, duration));
    }

    public V2TIMMessage createFileMessage(String filePath, String fileName) {
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_FILE, new V2TIMFileElem(filePath, fileName == null ? new File(filePath).getName() : fileName));
    }

    /**
     * Stores the message from the logged-in user to receiver (C2C) or into groupID (the sender joins
     * the group), and counts it in the conversations of everyone in it. Priority, online-only and
     * push info have no effect in one process.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        String me = V2TIMManager.requireLogin(callback);
        if (me == null) return message.msgID;
        if (TextUtils.isEmpty(receiver) == TextUtils.isEmpty(groupID)) {
            V2TIMManager.error(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "exactly one of receiver and groupID is needed");
            return message.msgID;
        }
        synchronized (this) {
            message.sender = me;
            message.receiver = TextUtils.isEmpty(receiver) ? null : receiver;
            message.groupID = TextUtils.isEmpty(groupID) ? null : groupID;
            message.timestamp = System.currentTimeMillis() / 1000;
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
            messages.add(message);
        }
        List<String> owners = message.groupID != null ? V2TIMManager.getGroupManager().join(message.groupID, me)
                : new ArrayList<>(new LinkedHashSet<>(Arrays.asList(me, receiver)));
        V2TIMManager.getConversationManager().onNewMessage(message, owners);
        if (callback != null) {
            V2TIMManager.post(() -> {
                callback.onProgress(100);
                callback.onSuccess(message);
            });
        }
        return message.msgID;
    }

    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history(V2TIMConversation.C2C_PREFIX + userID, count, lastMsg, callback);
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history(V2TIMConversation.GROUP_PREFIX + groupID, count, lastMsg, callback);
    }

    /** Only the sender may revoke; the message stays in history marked as revoked. */
    public void revokeMessage(V2TIMMessage msg, V2TIMCallback callback) {
        String me = V2TIMManager.requireLogin(callback);
        if (me == null) return;
        synchronized (this) {
            if (msg == null || !messages.contains(msg) || !me.equals(msg.sender)) {
                V2TIMManager.error(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "only a stored message of your own can be revoked");
                return;
            }
            msg.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
        }
        V2TIMManager.success(callback);
        for (V2TIMAdvancedMsgListener listener : listeners) V2TIMManager.post(() -> listener.onRecvMessageRevoked(msg.msgID));
        V2TIMManager.getConversationManager().onMessageChanged(msg);
    }

    public void deleteMessages(List<V2TIMMessage> deleting, V2TIMCallback callback) {
        if (V2TIMManager.requireLogin(callback) == null) return;
        synchronized (this) {
            messages.removeAll(deleting);
        }
        V2TIMManager.success(callback);
        for (V2TIMMessage message : deleting) V2TIMManager.getConversationManager().onMessageChanged(message);
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        markRead(V2TIMConversation.C2C_PREFIX + userID, callback);
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        markRead(V2TIMConversation.GROUP_PREFIX + groupID, callback);
    }

    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        String me = V2TIMManager.requireLogin(callback);
        if (me == null) return;
        synchronized (this) {
            for (String userID : userIDList) c2cReceiveOpts.put(me + '\n' + userID, opt);
        }
        V2TIMManager.success(callback);
    }

    public void getC2CReceiveMessageOpt(List<String> userIDList, V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> callback) {
        String me = V2TIMManager.requireLogin(callback);
        if (me == null) return;
        List<V2TIMReceiveMessageOptInfo> result = new ArrayList<>();
        synchronized (this) {
            for (String userID : userIDList) {
                Integer opt = c2cReceiveOpts.get(me + '\n' + userID);
                result.add(new V2TIMReceiveMessageOptInfo(userID, opt == null ? V2TIMMessage.V2TIM_RECEIVE_MESSAGE : opt));
            }
        }
        V2TIMManager.success(callback, result);
    }

    public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        String me = V2TIMManager.requireLogin(callback);
        if (me == null) return;
        V2TIMManager.getGroupManager().setReceiveOpt(me, groupID, opt);
        V2TIMManager.success(callback);
    }

    synchronized V2TIMMessage lastMessage(String owner, String conversationID) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (conversationID.equals(messages.get(i).conversationIdFor(owner))) return messages.get(i);
        }
        return null;
    }

    private V2TIMMessage create(int elemType, V2TIMElem elem) {
        return new V2TIMMessage("msg-" + nextId.incrementAndGet(), elemType, elem);
    }

    private void history(String conversationID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String me = V2TIMManager.requireLogin(callback);
        if (me == null) return;
        List<V2TIMMessage> result = new ArrayList<>();
        synchronized (this) {
            int start = lastMsg == null ? messages.size() : messages.indexOf(lastMsg);
            for (int i = start - 1; i >= 0 && result.size() < count; i--) {
                if (conversationID.equals(messages.get(i).conversationIdFor(me))) result.add(messages.get(i));
            }
        }
        V2TIMManager.success(callback, result);
    }

    private void markRead(String conversationID, V2TIMCallback callback) {
        String me = V2TIMManager.requireLogin(callback);
        if (me == null) return;
        V2TIMManager.getConversationManager().markRead(me, conversationID);
        V2TIMManager.success(callback);
    }
}
