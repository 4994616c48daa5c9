package com.melnelix.z92waiyu.utils;

/**
 * Bytes as hex text.
 */
public class HexDump {

    /** Two lower-case hex digits per byte. */
    public static String toHex(byte[] bytes) {
        return MD5Util.toHexString(bytes);
    }
}
