package com.melnelix.z92waiyu.base.event;

/**
 * 创建群组成功事件，不带数据
 */
public class CreateGroupEvent {
}
