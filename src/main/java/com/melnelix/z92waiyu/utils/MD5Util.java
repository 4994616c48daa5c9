/*
 * Computes MD5 digests of strings, byte arrays and files, renders them as hex text, and builds
 * request signatures by hashing parameters with a token appended. MD5 pads each byte itself,
 * byteArrayToHexString and toHexString index the shared hexDigits table, and getMD5 delegates to
 * HexDump. Both getSign overloads uppercase the result of MD5Encode. getRandomStringByLength does
 * not use the hashing.
 */
package com.melnelix.z92waiyu.utils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xutils.common.util.IOUtil;

public class MD5Util {
    /**
     * Lowercase lookup table indexed by a nibble value 0..15, shared by byteToHexString and
     * toHexString.
     */
    private static final String[] hexDigits = {
            "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b",
            "c", "d", "e", "f"};

    public static String MD5(String source) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }
        final StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking turns the signed byte into 0..255: -16 becomes 240 ("f0"), and 5 stays 5,
            // which would print as a single "5" without the padding below.
            final int i = b & 0xFF;
            if (i < 0x10) {  // 判断两位字符串长度
                hexString.append('0');
            }
            hexString.append(Integer.toHexString(i));
        }
        return hexString.toString();
    }

    /**
     * 提供字符串的Hash加密方法，出错时返回原字符串
     */
    public static String MD5Encode(String str) {
        String encodeStr = str;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes("UTF-8"));
            encodeStr = byteArrayToHexString(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeStr;
    }

    public static String byteArrayToHexString(byte[] b) {
        StringBuilder stringBuffer = new StringBuilder() ;
        for (byte ab : b) {
            stringBuffer.append(byteToHexString(ab));
        }
        return stringBuffer.toString() ;
    }

    /**
     *
     * @param b 十进制byte值
     * @return 十六进制字符串
     */
    private static String byteToHexString(byte b) {
        int n = b ;
        // Byte -1 becomes 255, which splits into 15 and 15 for "ff"; without this shift a negative
        // n would give negative table indexes.
        if (n < 0) {
            n = 256 + n ;
        }
        int d1 = n / 16 ;
        int d2 = n % 16 ;
        return hexDigits[d1] + hexDigits[d2];
    }

    public static String getMD5(byte[] bytes) {
        try {
            MessageDigest originMD5 = MessageDigest.getInstance("MD5");
            byte[] md5Bytes = originMD5.digest(bytes);
            return HexDump.toHex(md5Bytes);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static String getRandomStringByLength(int length) {
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Each character is picked uniformly from the 36-character base, and a length of zero
            // or less yields an empty string.
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    public static String getSign(Map<String, Object> params, String token) {
        List<String> keysList = new ArrayList<String>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Only values equal to the empty string are dropped; a null value is kept and appended
            // as "key=null&".
            if(!"".equals(entry.getValue())){
                keysList.add(entry.getKey()+"="+entry.getValue()+"&");
            }
        }
        String[] returnKeys = keysList.toArray(new String[keysList.size()]);
        // Sorting compares whole "key=value&" strings and ignores case: {b=2, A=1, c=""} gives
        // "A=1&b=2&", then "key=T" for token T, and that string's MD5 is returned in uppercase.
        Arrays.sort(returnKeys, String.CASE_INSENSITIVE_ORDER);
        StringBuilder buildParams = new StringBuilder();
        for (String key : returnKeys) {
            buildParams.append(key);
        }
        buildParams.append("key").append("=").append(token);
        return MD5Encode(buildParams.toString()).toUpperCase();
    }

    public static String getStringMD5(String s) {
        // Null, empty or whitespace-only input returns null rather than a digest.
        if (s == null || s.trim().length() < 1){
            return null;
        }
        return getMD5(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(File file) throws Exception {
        FileInputStream fileInputStream = null;
        FileChannel fc= null;
        try {
            MessageDigest md= MessageDigest.getInstance("MD5");
            fileInputStream= new FileInputStream(file);
            fc = fileInputStream.getChannel();
            // The whole file is mapped read-only from offset 0 and fed to the digest in one
            // update; the stream and channel are closed in finally whether hashing succeeds or
            // throws.
            final MappedByteBuffer mappedByteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0L, file.length());
            md.update(mappedByteBuffer);
            byte[] bytes = md.digest();
            return toHexString(bytes);
        } finally {
            IOUtil.closeQuietly(fileInputStream);
            IOUtil.closeQuietly(fc);
        }
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Shifting a negative byte keeps its sign bits, so the 0x0f mask is what keeps the
            // index within 0..15; -1 gives 15 for both digits.
            ret.append(hexDigits[(b >> 4) & 0x0f]);
            ret.append(hexDigits[b & 0x0f]);
        }
        return ret.toString();
    }

    public static String getSign(String params,String token) {
        // The caller passes an already joined parameter string; "&key=" plus the token is appended
        // before hashing, which matches the tail that the map overload builds.
        return MD5Encode(params + "&key=" + token ).toUpperCase();
    }
}
