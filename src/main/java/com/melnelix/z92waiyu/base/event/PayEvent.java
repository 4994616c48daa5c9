/*
 * Event holding the payment result's error code, set once in the constructor.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 支付结果事件
 */
public class PayEvent {
    private int errCode;

    public PayEvent(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
