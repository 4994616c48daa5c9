// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: a client of the IM service of the app's server replacement, only the members this app calls.
package com.tencent.imsdk.v2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation of the signed-in user, as the server answered it: unread count, draft, pin and
 * @-mentions are the user's own; the name and face are the other user's profile or the group's.
 */
public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    static final String C2C_PREFIX = "c2c_";
    static final String GROUP_PREFIX = "group_";

    private final String conversationID;
    private final String showName;
    private final String faceUrl;
    private final int unreadCount;
    private final V2TIMMessage lastMessage;
    private final String draftText;
    private final long draftTimestamp;
    private final boolean pinned;
    private final List<V2TIMGroupAtInfo> groupAtInfoList = new ArrayList<>();

    V2TIMConversation(JSONObject json) throws JSONException {
        conversationID = json.getString("conversationID");
        showName = json.optString("showName");
        faceUrl = json.optString("faceUrl");
        unreadCount = json.optInt("unreadCount");
        lastMessage = json.isNull("lastMessage") ? null : new V2TIMMessage(json.getJSONObject("lastMessage"));
        draftText = V2TIMManager.text(json, "draftText");
        draftTimestamp = json.optLong("draftTimestamp");
        pinned = json.optBoolean("pinned");
        JSONArray at = json.optJSONArray("groupAtInfoList");
        for (int i = 0; at != null && i < at.length(); i++) groupAtInfoList.add(new V2TIMGroupAtInfo(at.getString(i)));
    }

    public String getConversationID() {
        return conversationID;
    }

    public int getType() {
        return conversationID.startsWith(GROUP_PREFIX) ? V2TIM_GROUP : V2TIM_C2C;
    }

    public String getUserID() {
        return getType() == V2TIM_C2C ? conversationID.substring(C2C_PREFIX.length()) : null;
    }

    public String getGroupID() {
        return getType() == V2TIM_GROUP ? conversationID.substring(GROUP_PREFIX.length()) : null;
    }

    /** The other user's nick name or the group's name; their id when they have none. */
    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public String getDraftText() {
        return draftText;
    }

    /** Seconds. */
    public long getDraftTimestamp() {
        return draftTimestamp;
    }

    public boolean isPinned() {
        return pinned;
    }

    public List<V2TIMGroupAtInfo> getGroupAtInfoList() {
        return new ArrayList<>(groupAtInfoList);
    }
}
