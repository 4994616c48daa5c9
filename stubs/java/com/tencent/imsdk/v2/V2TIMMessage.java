// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: a client of the IM service of the app's server replacement, only the members this app calls.
package com.tencent.imsdk.v2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One message, as made here or as the server keeps it (with the sender's nick name, name card and
 * face as of the answer). Peer and self are read against the signed-in user, so one stored message
 * serves both sides of a chat.
 */
public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;

    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_LOCAL_REVOKED = 6;

    public static final int V2TIM_RECEIVE_MESSAGE = 0;
    public static final int V2TIM_NOT_RECEIVE_MESSAGE = 1;
    public static final int V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE = 2;

    final String msgID;
    final int elemType;
    final V2TIMElem elem;
    final List<String> atUserList = new ArrayList<>();
    String sender;
    String receiver;
    String groupID;
    long timestamp;
    int status;
    /** The server's change number of the message: its sending, then its revoke. */
    long changeSeq;
    private String cloudCustomData;
    private String nickName;
    private String nameCard;
    private String faceUrl;

    V2TIMMessage(String msgID, int elemType, V2TIMElem elem) {
        this.msgID = msgID;
        this.elemType = elemType;
        this.elem = elem;
    }

    /** A message as the server answers it. */
    V2TIMMessage(JSONObject json) throws JSONException {
        this(json.getString("msgID"), json.getInt("elemType"), elem(json.getInt("elemType"), json));
        JSONArray at = json.optJSONArray("atUserList");
        for (int i = 0; at != null && i < at.length(); i++) atUserList.add(at.getString(i));
        cloudCustomData = V2TIMManager.text(json, "cloudCustomData");
        update(json);
    }

    /** Takes what the server set: sender, peer or group, time, status and the sender's names and face. */
    void update(JSONObject json) {
        sender = V2TIMManager.text(json, "sender");
        receiver = V2TIMManager.text(json, "receiver");
        groupID = V2TIMManager.text(json, "groupID");
        timestamp = json.optLong("timestamp");
        status = json.optInt("status");
        changeSeq = json.optLong("changeSeq");
        nickName = json.optString("nickName");
        nameCard = json.optString("nameCard");
        faceUrl = json.optString("faceUrl");
    }

    /** The message as it is sent: id, element, @-mentions and custom data. */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("msgID", msgID).put("elemType", elemType)
                .put("atUserList", new JSONArray(atUserList)).put("cloudCustomData", cloudCustomData);
        if (elem instanceof V2TIMTextElem) return json.put("text", getTextElem().getText());
        if (elem instanceof V2TIMCustomElem) return json.put("data", new String(getCustomElem().getData(), StandardCharsets.UTF_8));
        json.put("path", elem.path);
        if (elem instanceof V2TIMSoundElem) json.put("duration", getSoundElem().getDuration());
        if (elem instanceof V2TIMVideoElem) json.put("duration", getVideoElem().getDuration()).put("snapshotPath", getVideoElem().getSnapshotPath());
        if (elem instanceof V2TIMFileElem) json.put("fileName", getFileElem().getFileName());
        return json;
    }

    private static V2TIMElem elem(int elemType, JSONObject json) {
        String path = V2TIMManager.text(json, "path");
        switch (elemType) {
            case V2TIM_ELEM_TYPE_TEXT: return new V2TIMTextElem(json.optString("text"));
            case V2TIM_ELEM_TYPE_CUSTOM: return new V2TIMCustomElem(json.optString("data").getBytes(StandardCharsets.UTF_8));
            case V2TIM_ELEM_TYPE_IMAGE: return new V2TIMImageElem(path);
            case V2TIM_ELEM_TYPE_SOUND: return new V2TIMSoundElem(path, json.optInt("duration"));
            case V2TIM_ELEM_TYPE_VIDEO: return new V2TIMVideoElem(path, V2TIMManager.text(json, "snapshotPath"), json.optInt("duration"));
            default: return new V2TIMFileElem(path, V2TIMManager.text(json, "fileName"));
        }
    }

    public String getMsgID() {
        return msgID;
    }

    public int getElemType() {
        return elemType;
    }

    public String getSender() {
        return sender;
    }

    /** The sender's nick name; empty when they have none. */
    public String getNickName() {
        return nickName == null ? "" : nickName;
    }

    /** The sender's name card in the group; empty when they have none. */
    public String getNameCard() {
        return nameCard == null ? "" : nameCard;
    }

    public String getFaceUrl() {
        return faceUrl == null ? "" : faceUrl;
    }

    /** C2C: the other side of the chat as seen by the logged-in user; null for group messages. */
    public String getUserID() {
        if (groupID != null) return null;
        return isSelf() ? receiver : sender;
    }

    public String getGroupID() {
        return groupID;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(V2TIMManager.getInstance().getLoginUser());
    }

    /** Seconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public int getStatus() {
        return status;
    }

    public String getCloudCustomData() {
        return cloudCustomData;
    }

    public void setCloudCustomData(String data) {
        cloudCustomData = data;
    }

    public V2TIMTextElem getTextElem() {
        return elem instanceof V2TIMTextElem ? (V2TIMTextElem) elem : null;
    }

    public V2TIMCustomElem getCustomElem() {
        return elem instanceof V2TIMCustomElem ? (V2TIMCustomElem) elem : null;
    }

    public V2TIMImageElem getImageElem() {
        return elem instanceof V2TIMImageElem ? (V2TIMImageElem) elem : null;
    }

    public V2TIMSoundElem getSoundElem() {
        return elem instanceof V2TIMSoundElem ? (V2TIMSoundElem) elem : null;
    }

    public V2TIMVideoElem getVideoElem() {
        return elem instanceof V2TIMVideoElem ? (V2TIMVideoElem) elem : null;
    }

    public V2TIMFileElem getFileElem() {
        return elem instanceof V2TIMFileElem ? (V2TIMFileElem) elem : null;
    }
}
