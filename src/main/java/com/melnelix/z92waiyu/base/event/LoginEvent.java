/*
 * Event holding the login type code, set once in the constructor.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 登录状态事件 type: 0 登录, 1 退出登录
 */
public class LoginEvent {
    private int type;

    public LoginEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
