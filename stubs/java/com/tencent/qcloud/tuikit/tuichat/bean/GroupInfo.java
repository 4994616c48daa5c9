// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.bean;

import com.tencent.imsdk.v2.V2TIMGroupAtInfo;

import java.util.List;

public class GroupInfo extends ChatInfo {
    private List<V2TIMGroupAtInfo> atInfoList;

    public void setAtInfoList(List<V2TIMGroupAtInfo> atInfoList) {
        this.atInfoList = atInfoList;
    }
}
