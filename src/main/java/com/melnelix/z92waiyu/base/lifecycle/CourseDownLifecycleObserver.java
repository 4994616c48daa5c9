/*
 * Ties a fragment's EventBus subscription to a lifecycle it observes: the fragment is registered
 * on ON_CREATE and unregistered on ON_DESTROY, so its subscriptions last exactly that span.
 */
package com.melnelix.z92waiyu.base.lifecycle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import org.greenrobot.eventbus.EventBus;

public class CourseDownLifecycleObserver implements LifecycleObserver {
    public Fragment fragment;

    public CourseDownLifecycleObserver(Fragment fragment){
        this.fragment = fragment;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void register() {
        EventBus.getDefault().register(fragment);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unRegister() {
        EventBus.getDefault().unregister(fragment);
    }
}
