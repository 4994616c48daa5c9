package com.melnelix.z92waiyu.utils;

/**
 * Process-wide flags and names.
 */
public class GlobalName {

    /** COS folder of uploaded files. */
    public static final String QCLOUD_PATH = "app/upload/";

    /** The user may dub several lines in one take. */
    public static boolean canCoherentDud = false;

    /** An app update is available. */
    public static boolean isUpdate = false;

    /** First start after installing. */
    public static boolean isNewInstall = false;

    /** Alipay sandbox instead of the live service. */
    public static boolean isSandboxALiPay = false;

    /** User id of the chat in the foreground, "" when none. */
    public static String chatId = "";
}
