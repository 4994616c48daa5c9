/*
 * Encrypts and decrypts strings with AES. aesEncode and aesDecode share the setup from cipher(),
 * so decoding what was encoded gives back the same text while Check.getKey() returns the same key.
 */
package com.melnelix.z92waiyu.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cheung.aescheck.Check;

/**
 * AES of the request and reply texts: AES/ECB/PKCS5Padding with the 16-byte key MD5(UTF-8 of
 * Check.getKey()); text in UTF-8, cipher text in Base64 without line breaks.
 */
public class AESUtil {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Builds a new Cipher on every call, so no Cipher object is shared between calls or threads.
     */
    private static Cipher cipher(int mode) throws Exception {
        // MD5 always yields 16 bytes, so the key is AES-128 whatever the length of Check.getKey().
        byte[] key = MessageDigest.getInstance("MD5").digest(Check.getKey().getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    /**
     * 加密，出错时返回 null
     */
    public static String aesEncode(String content) {
        try {
            // A null content throws inside the try and so also yields null.
            byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密，出错时返回原字符串
     */
    public static String aesDecode(String content) {
        try {
            byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as input that is not Base64, hands back the input unchanged, so
            // plain text passes through.
            return content;
        }
    }
}
