/*
 * Holds the fields of a Huawei account as public mutable strings, with no logic.
 */
package com.melnelix.z92waiyu.pay.huawei;

/**
 * 华为帐号信息
 */
public class HwAccountInfo {
    public String unionId;
    public String displayName;
    public String openId;
    public String photoUrl;
}
