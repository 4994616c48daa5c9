package com.melnelix.z92waiyu.txIM.utils;

/**
 * 私有常量，这里设置推送所需的参数，以及bugly的appid
 */
public class PrivateConstants {
    // 在 bugly 平台申请的appid
    public static final String BUGLY_APPID = "";

    // 华为离线推送的 App ID
    public static final String HW_PUSH_APPID = "";
    // 小米离线推送的 App ID
    public static final String XM_PUSH_APPID = "";
    /**
     * Xiaomi offline push App Key, used together with the App ID above.
     */
    public static final String XM_PUSH_APPKEY = "";
    // OPPO 离线推送的 App ID / App Key
    public static final String OPPO_PUSH_APPID = "";
    /**
     * OPPO offline push App Key and App Secret, used together with the App ID above.
     */
    public static final String OPPO_PUSH_APPKEY = "";
    public static final String OPPO_PUSH_APPSECRET = "";
    // VIVO 离线推送的 App ID
    public static final String VIVO_PUSH_APPID = "";
    /**
     * VIVO offline push App Key, paired with the App ID above.
     */
    public static final String VIVO_PUSH_APPKEY = "";

    /**
     * MZ offline push App ID and App Key.
     */
    public static final String MZ_PUSH_APPID = "";
    public static final String MZ_PUSH_APPKEY = "";

    // 厂商离线推送通道申请的buzzId
    public static final long HW_PUSH_BUZID = 0L;
    /**
     * Each vendor channel has its own buzzId.
     */
    public static final long XM_PUSH_BUZID = 0L;
    public static final long OPPO_PUSH_BUZID = 0L;
    public static final long VIVO_PUSH_BUZID = 0L;
    public static final long MZ_PUSH_BUZID = 0L;
    public static final long GOOGLE_FCM_PUSH_BUZID = 0L;
}
