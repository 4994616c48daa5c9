package com.melnelix.z92waiyu.base.event;

/**
 * 配音完成的事件
 */
public class DubFinishEvent {
}
