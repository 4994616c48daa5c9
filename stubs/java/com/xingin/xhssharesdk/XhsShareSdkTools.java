// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk), not served: only the members this app calls.
package com.xingin.xhssharesdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XhsShareSdkTools {

    /** Lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String md5(String text) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
