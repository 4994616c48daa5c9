// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: a client of the IM service of the app's server replacement, only the members this app calls.
package com.tencent.imsdk.v2;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Groups are the app's server's: it makes them, and its group tables say who is in them. */
public class V2TIMGroupManager {
    V2TIMGroupManager() {
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        if (V2TIMManager.requireLogin(callback) == null) return;
        V2TIMManager.ask("groupsInfo", V2TIMManager.params("groupIDList", new JSONArray(groupIDList)), callback, data -> {
            List<V2TIMGroupInfoResult> result = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) data).length(); i++) result.add(new V2TIMGroupInfoResult(new V2TIMGroupInfo(((JSONArray) data).getJSONObject(i))));
            if (callback != null) callback.onSuccess(result);
        });
    }

    /** Sets the fields of info that are not null. */
    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        if (info == null || TextUtils.isEmpty(info.getGroupID())) {
            V2TIMManager.error(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "groupID is empty");
            return;
        }
        if (V2TIMManager.requireLogin(callback) == null) return;
        V2TIMManager.ask("setGroupInfo", info.toJson(), callback, data -> V2TIMManager.changed(callback));
    }

    /** Pages of up to 100 in joining order; nextSeq is the index to go on from, 0 after the last page. The filter is not applied. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        if (V2TIMManager.requireLogin(callback) == null) return;
        V2TIMManager.ask("members", V2TIMManager.params("groupID", groupID, "nextSeq", nextSeq), callback, data -> {
            JSONArray list = ((JSONObject) data).getJSONArray("list");
            List<V2TIMGroupMemberFullInfo> page = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) page.add(new V2TIMGroupMemberFullInfo(list.getJSONObject(i)));
            if (callback != null) callback.onSuccess(new V2TIMGroupMemberInfoResult(page, ((JSONObject) data).getLong("nextSeq")));
        });
    }
}
