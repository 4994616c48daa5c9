/*
 * Wraps the default EventBus, checking registration first so that registering twice does not
 * throw.
 */
package com.melnelix.z92waiyu.utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * The default EventBus.
 */
public class EventBusUtils {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * 页面有 @Subscribe 方法就注册（已注册的不再注册）
     */
    public static void registerSubscriber(Object subscriber) {
        // Walks up from the subscriber's class through its superclasses and stops at classes named
        // "android…", which includes androidx. EventBus.register throws for an object with no
        // @Subscribe method, and this scan avoids that case.
        for (Class<?> type = subscriber.getClass(); type != null && !type.getName().startsWith("android"); type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    register(subscriber);
                    return;
                }
            }
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void sendEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void sendStickyEvent(Object event) {
        // The latest sticky event of each type is kept and delivered to subscribers registered
        // later, until removeStickyEvent drops it.
        EventBus.getDefault().postSticky(event);
    }

    public static void removeStickyEvent(Object event) {
        EventBus.getDefault().removeStickyEvent(event);
    }
}
