package com.melnelix.z92waiyu.base.model;

/**
 * 描述：EventBus通信码
 */
public class EventCode {

    /**
     * 描述：登录码，可用作登录EventBus通信识别码
     */
    public static final int LOGIN_CODE = 1;

}
