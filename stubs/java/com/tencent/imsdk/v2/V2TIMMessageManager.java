// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: a client of the IM service of the app's server replacement, only the members this app calls.
package com.tencent.imsdk.v2;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** Makes messages and hands them to the server, which keeps each conversation's messages in send order. */
public class V2TIMMessageManager {
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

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

    /**
     * The type argument is ignored in this stub, whereas the IM SDK takes it as the video file's
     * format, such as mp4.
     */
    public V2TIMMessage createVideoMessage(String videoFilePath, String type, int duration, String snapshotPath) {
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO, new V2TIMVideoElem(videoFilePath, snapshotPath, duration));
    }

    public V2TIMMessage createFileMessage(String filePath, String fileName) {
        return create(V2TIMMessage.V2TIM_ELEM_TYPE_FILE, new V2TIMFileElem(filePath, fileName == null ? new File(filePath).getName() : fileName));
    }

    /**
     * Sends the message from the signed-in user to receiver (C2C) or into groupID (members only).
     * Priority, online-only and push info have no effect. Media stay where they were sent from:
     * the local path is their address.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        if (V2TIMManager.requireLogin(callback) == null) return message.msgID;
        if (TextUtils.isEmpty(receiver) == TextUtils.isEmpty(groupID)) {
            V2TIMManager.error(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "exactly one of receiver and groupID is needed");
            return message.msgID;
        }
        JSONObject params;
        try {
            params = V2TIMManager.params("receiver", TextUtils.isEmpty(receiver) ? null : receiver,
                    "groupID", TextUtils.isEmpty(groupID) ? null : groupID, "message", message.toJson());
        } catch (JSONException e) {
            V2TIMManager.error(callback, V2TIMManager.ERR_INVALID_PARAMETERS, e.toString());
            return message.msgID;
        }
        V2TIMManager.ask("send", params, callback, data -> {
            message.update((JSONObject) data);
            if (callback != null) {
                // Progress is reported once, as 100, and only after the server's reply, unlike the
                // IM SDK, which reports upload progress for media messages while it sends them.
                callback.onProgress(100);
                callback.onSuccess(message);
            }
            V2TIMManager.changed(null);
        });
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
        if (V2TIMManager.requireLogin(callback) == null) return;
        V2TIMManager.ask("revoke", V2TIMManager.params("msgID", msg == null ? null : msg.msgID), callback, data -> {
            msg.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
            for (V2TIMAdvancedMsgListener listener : listeners) listener.onRecvMessageRevoked(msg.msgID);
            V2TIMManager.changed(callback);
        });
    }

    /** Deletes the messages for the signed-in user; the others keep them. */
    public void deleteMessages(List<V2TIMMessage> deleting, V2TIMCallback callback) {
        if (V2TIMManager.requireLogin(callback) == null) return;
        JSONArray ids = new JSONArray();
        for (V2TIMMessage message : deleting) ids.put(message.msgID);
        V2TIMManager.ask("deleteMessages", V2TIMManager.params("msgIDList", ids), callback, data -> V2TIMManager.changed(callback));
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        markRead(V2TIMConversation.C2C_PREFIX + userID, callback);
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        markRead(V2TIMConversation.GROUP_PREFIX + groupID, callback);
    }

    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        JSONArray ids = new JSONArray();
        for (String userID : userIDList) ids.put(V2TIMConversation.C2C_PREFIX + userID);
        setReceiveOpt(ids, opt, callback);
    }

    public void getC2CReceiveMessageOpt(List<String> userIDList, V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> callback) {
        if (V2TIMManager.requireLogin(callback) == null) return;
        JSONArray ids = new JSONArray();
        for (String userID : userIDList) ids.put(V2TIMConversation.C2C_PREFIX + userID);
        V2TIMManager.ask("getReceiveOpt", V2TIMManager.params("conversationIDList", ids), callback, data -> {
            List<V2TIMReceiveMessageOptInfo> result = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) data).length(); i++) {
                JSONObject opt = ((JSONArray) data).getJSONObject(i);
                result.add(new V2TIMReceiveMessageOptInfo(opt.getString("conversationID").substring(V2TIMConversation.C2C_PREFIX.length()), opt.getInt("opt")));
            }
            if (callback != null) callback.onSuccess(result);
        });
    }

    public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        setReceiveOpt(new JSONArray().put(V2TIMConversation.GROUP_PREFIX + groupID), opt, callback);
    }

    /** A message of someone else's came or was revoked (main thread). */
    void received(V2TIMMessage message) {
        for (V2TIMAdvancedMsgListener listener : listeners) {
            if (message.status == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED) {
                listener.onRecvMessageRevoked(message.msgID);
            } else {
                listener.onRecvNewMessage(message);
            }
        }
    }

    private V2TIMMessage create(int elemType, V2TIMElem elem) {
        return new V2TIMMessage(UUID.randomUUID().toString(), elemType, elem);
    }

    private void history(String conversationID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (V2TIMManager.requireLogin(callback) == null) return;
        V2TIMManager.ask("history", V2TIMManager.params("conversationID", conversationID, "count", count,
                "lastMsgID", lastMsg == null ? null : lastMsg.msgID), callback, data -> {
            List<V2TIMMessage> newestFirst = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) data).length(); i++) newestFirst.add(new V2TIMMessage(((JSONArray) data).getJSONObject(i)));
            if (callback != null) callback.onSuccess(newestFirst);
        });
    }

    private void markRead(String conversationID, V2TIMCallback callback) {
        if (V2TIMManager.requireLogin(callback) == null) return;
        V2TIMManager.ask("markRead", V2TIMManager.params("conversationID", conversationID), callback, data -> V2TIMManager.changed(callback));
    }

    private void setReceiveOpt(JSONArray conversationIDs, int opt, V2TIMCallback callback) {
        if (V2TIMManager.requireLogin(callback) == null) return;
        V2TIMManager.ask("setReceiveOpt", V2TIMManager.params("conversationIDList", conversationIDs, "opt", opt), callback, data -> V2TIMManager.changed(callback));
    }
}
