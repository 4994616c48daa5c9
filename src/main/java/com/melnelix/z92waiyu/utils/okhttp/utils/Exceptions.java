/*
 * Helper that formats a message with String.format and always throws it as an
 * IllegalArgumentException.
 */
package com.melnelix.z92waiyu.utils.okhttp.utils;

public class Exceptions {
    public static void illegalArgument(String msg, Object... params) {
        throw new IllegalArgumentException(String.format(msg, params));
    }
}
