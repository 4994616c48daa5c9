/*
 * Returns true only when the ID matches one of three fixed IDs; null returns false.
 */
package com.melnelix.z92waiyu.txIM.utils;

public class TIMUserHelpers {
    public static boolean isSystemUser(String userId) {
        return "57107".equals(userId) || "57108".equals(userId) || "57109".equals(userId);
    }
}
