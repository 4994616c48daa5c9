// Stand-in for Tencent TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), not served: views built in code over the V2TIM stand-in, only the members this app calls.
package com.tencent.qcloud.tuikit.tuichat.util;

import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;

import java.io.File;

public class TUIChatUtils {
    /** The V2TIM conversation id of a user's or a group's chat. */
    public static String getConversationIdByUserId(String id, boolean isGroup) {
        return (isGroup ? "group_" : "c2c_") + id;
    }

    /** The local original of the image, or null when it is not on this device. */
    public static String getOriginImagePath(ImageMessageBean bean) {
        String path = bean.getDataPath();
        return path != null && new File(path).isFile() ? path : null;
    }
}
