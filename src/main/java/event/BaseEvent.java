package event;

import org.greenrobot.eventbus.EventBus;

/**
 * 事件基类，sendEvent 把事件自身发到 EventBus
 */
public class BaseEvent {

    //发送消息
    public void sendEvent() {
        EventBus.getDefault().post(this);
    }
}
