// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.presenter;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;

/** A group chat. The group's name, known to the app's server, is handed to the IM group so conversations show it. */
public class GroupChatPresenter extends ChatPresenter {
    public void setGroupInfo(GroupInfo groupInfo) {
        setChatInfo(groupInfo);
        if (!TextUtils.isEmpty(groupInfo.getChatName())) {
            V2TIMGroupInfo info = new V2TIMGroupInfo();
            info.setGroupID(groupInfo.getId());
            info.setGroupName(groupInfo.getChatName());
            V2TIMManager.getGroupManager().setGroupInfo(info, null);
        }
    }
}
