/*
 * Generic event: subscribers switch on the int code and cast data to the expected type.
 */
package com.melnelix.z92waiyu.base.event;

/**
 * 通用事件 code: 事件类别, data: 事件内容
 */
public class Event<T> {
    private int code;
    private T data;

    public Event(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
