// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: local in-memory messaging core, only the members this app calls.
package com.tencent.imsdk.v2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Groups are made on first use (the app's server owns them); whoever sends into a group is a member. */
public class V2TIMGroupManager {
    private static final int MEMBER_PAGE = 100;

    private final Map<String, V2TIMGroupInfo> groups = new HashMap<>();
    private final Map<String, Set<String>> members = new HashMap<>();
    private final Map<String, Integer> receiveOpts = new HashMap<>();

    V2TIMGroupManager() {
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        String me = V2TIMManager.requireLogin(callback);
        if (me == null) return;
        List<V2TIMGroupInfoResult> result = new ArrayList<>();
        synchronized (this) {
            for (String groupID : groupIDList) result.add(new V2TIMGroupInfoResult(group(groupID).copy(receiveOpt(me, groupID))));
        }
        V2TIMManager.success(callback, result);
    }

    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        if (info == null || TextUtils.isEmpty(info.getGroupID())) {
            V2TIMManager.error(callback, V2TIMManager.ERR_INVALID_PARAMETERS, "groupID is empty");
            return;
        }
        synchronized (this) {
            group(info.getGroupID()).merge(info);
        }
        V2TIMManager.success(callback);
        V2TIMManager.getConversationManager().onGroupChanged(info.getGroupID());
    }

    /** Pages of MEMBER_PAGE in joining order; nextSeq is the index to go on from. The filter is not applied. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        List<V2TIMGroupMemberFullInfo> page = new ArrayList<>();
        long next;
        synchronized (this) {
            List<String> all = new ArrayList<>(members.getOrDefault(groupID, new LinkedHashSet<>()));
            int from = (int) Math.min(Math.max(nextSeq, 0), all.size());
            int to = Math.min(from + MEMBER_PAGE, all.size());
            for (String userID : all.subList(from, to)) page.add(new V2TIMGroupMemberFullInfo(userID));
            next = to < all.size() ? to : 0;
        }
        V2TIMManager.success(callback, new V2TIMGroupMemberInfoResult(page, next));
    }

    synchronized V2TIMGroupInfo group(String groupID) {
        return groups.computeIfAbsent(groupID, id -> {
            V2TIMGroupInfo info = new V2TIMGroupInfo();
            info.setGroupID(id);
            return info;
        });
    }

    /** Adds the user and answers all members. */
    synchronized List<String> join(String groupID, String userID) {
        group(groupID);
        Set<String> set = members.computeIfAbsent(groupID, id -> new LinkedHashSet<>());
        set.add(userID);
        return new ArrayList<>(set);
    }

    synchronized void setReceiveOpt(String owner, String groupID, int opt) {
        receiveOpts.put(owner + '\n' + groupID, opt);
    }

    private int receiveOpt(String owner, String groupID) {
        return receiveOpts.getOrDefault(owner + '\n' + groupID, V2TIMMessage.V2TIM_RECEIVE_MESSAGE);
    }
}
