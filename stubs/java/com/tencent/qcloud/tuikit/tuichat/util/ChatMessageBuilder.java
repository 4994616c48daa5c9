// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.util;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.ReplyPreviewBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.CustomMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.FileMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.SoundMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds beans from V2TIM messages and messages from what is typed. Custom messages are told apart
 * by the business id in their JSON payload ("businessId", else "sysMsgTypeIden", as the app's
 * BaseTIMMessageBean reads it): registerCustomMessage maps such an id to the bean class (made with
 * its no-argument constructor) and the holder class (made with its (View) constructor) that show it.
 */
public class ChatMessageBuilder {
    private static final Map<String, Class<? extends TUIMessageBean>> CUSTOM_BEANS = new LinkedHashMap<>();
    private static final Map<Class<? extends TUIMessageBean>, Class<? extends MessageContentHolder>> CUSTOM_HOLDERS = new LinkedHashMap<>();

    public static synchronized void registerCustomMessage(String businessId, Class<? extends TUIMessageBean> beanClass,
                                                          Class<? extends MessageContentHolder> holderClass) {
        CUSTOM_BEANS.put(businessId, beanClass);
        CUSTOM_HOLDERS.put(beanClass, holderClass);
    }

    /** The holder registered for the bean's class, or null for the built-in kinds. */
    public static synchronized Class<? extends MessageContentHolder> getHolderClass(TUIMessageBean bean) {
        return CUSTOM_HOLDERS.get(bean.getClass());
    }

    public static TUIMessageBean buildMessage(V2TIMMessage message) {
        TUIMessageBean bean;
        switch (message.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT: bean = new TextMessageBean(); break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE: bean = new ImageMessageBean(); break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND: bean = new SoundMessageBean(); break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO: bean = new VideoMessageBean(); break;
            case V2TIMMessage.V2TIM_ELEM_TYPE_FILE: bean = new FileMessageBean(); break;
            default: bean = newCustomBean(message.getCustomElem().getData());
        }
        bean.setCommonAttribute(message);
        bean.onProcessMessage(message);
        return bean;
    }

    /** A text message, with @-mentions in a group and the quoted message kept as cloud custom data. */
    public static V2TIMMessage buildTextMessage(String text, List<String> atUserList, ReplyPreviewBean reply) {
        V2TIMMessage message = atUserList.isEmpty() ? V2TIMManager.getMessageManager().createTextMessage(text)
                : V2TIMManager.getMessageManager().createTextAtMessage(text, new ArrayList<>(atUserList));
        if (reply != null) message.setCloudCustomData(quoteLine(reply));
        return message;
    }

    public static String quoteLine(ReplyPreviewBean reply) {
        return (reply.getMessageRootID() == null ? "引用 " : "回复 ") + reply.getMessageSender() + ": " + reply.getMessageAbstract();
    }

    public static ReplyPreviewBean buildReplyPreviewBean(TUIMessageBean message) {
        ReplyPreviewBean reply = new ReplyPreviewBean();
        reply.setMessageRootID(message.getId());
        reply.setMessageSender(message.getUserDisplayName());
        reply.setMessageAbstract(message.onGetDisplayString());
        return reply;
    }

    private static TUIMessageBean newCustomBean(byte[] data) {
        Class<? extends TUIMessageBean> beanClass = null;
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            String businessId = json.optString("businessId");
            synchronized (ChatMessageBuilder.class) {
                beanClass = CUSTOM_BEANS.get(businessId.isEmpty() ? json.optString("sysMsgTypeIden") : businessId);
            }
            if (beanClass != null) return beanClass.getDeclaredConstructor().newInstance();
        } catch (JSONException e) {
            // not JSON: no business id, shown as a plain custom message
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("custom message bean " + beanClass + " needs a public no-argument constructor", e);
        }
        return new CustomMessageBean();
    }
}
