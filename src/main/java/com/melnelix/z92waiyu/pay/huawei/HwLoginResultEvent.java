/*
 * Event carrying the result code of a Huawei account login. accountInfo is public and set after
 * construction, so it stays null unless a sender fills it.
 */
package com.melnelix.z92waiyu.pay.huawei;

import event.BaseEvent;

/**
 * 华为帐号登录结果：code 0 成功（带帐号信息），1 失败
 */
public class HwLoginResultEvent extends BaseEvent {

    private final int code;

    public HwAccountInfo accountInfo;

    public HwLoginResultEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
