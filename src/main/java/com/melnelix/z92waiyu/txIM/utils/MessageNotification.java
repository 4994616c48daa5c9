/*
 * Wraps two notification chores behind one eagerly created singleton: clearing the status bar and
 * storing a per-user do-not-disturb flag.
 */
package com.melnelix.z92waiyu.txIM.utils;

import android.app.NotificationManager;
import android.content.Context;

import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.utils.SPUtils;

/**
 * 聊天消息通知：清除通知栏，保存每个会话的免打扰状态
 */
public class MessageNotification {

    private static final MessageNotification instance = new MessageNotification();

    public static MessageNotification getInstance() {
        return instance;
    }

    /**
     * 清除通知栏上的通知
     */
    public void cancelAllNotify() {
        NotificationManager manager = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the chat ones.
        manager.cancelAll();
    }

    /**
     * 保存与某用户会话的免打扰状态
     */
    public static void saveNotifyState(String userId, boolean doNotDisturb) {
        // Static, unlike cancelAllNotify; the flag goes into the "notifyState" store keyed by
        // userId.
        SPUtils.getInstance("notifyState").put(userId, doNotDisturb);
    }
}
