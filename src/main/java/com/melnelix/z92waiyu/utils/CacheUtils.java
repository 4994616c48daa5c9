package com.melnelix.z92waiyu.utils;

import com.melnelix.z92waiyu.base.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text cache with an expiry, one file per key under the app's cache directory
 * (first line: expiry in epoch ms, then the value).
 */
public class CacheUtils {

    private static CacheUtils instance;

    private final File dir;

    private CacheUtils() {
        dir = new File(MyApplication.getContext().getCacheDir(), "CacheUtils");
        dir.mkdirs();
    }

    public static synchronized CacheUtils getInstance() {
        if (instance == null) {
            instance = new CacheUtils();
        }
        return instance;
    }

    private File file(String key) {
        return new File(dir, MD5Util.MD5(key));
    }

    /** Keeps value for saveTime milliseconds (the jury reminder's 600000 is the ten minutes its toast names). */
    public void put(String key, String value, int saveTime) {
        String text = (System.currentTimeMillis() + saveTime) + "\n" + value;
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtil.e("CacheUtils put " + key + ": " + e);
        }
    }

    /** The value, or null when absent or expired. */
    public String getString(String key) {
        File file = file(key);
        if (!file.exists()) return null;
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            String text = new String(bytes, 0, read, StandardCharsets.UTF_8);
            int newline = text.indexOf('\n');
            if (newline < 0 || Long.parseLong(text.substring(0, newline)) < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            return text.substring(newline + 1);
        } catch (Exception e) {
            return null;
        }
    }

    public String getString(String key, String def) {
        String value = getString(key);
        return value == null ? def : value;
    }

    public void remove(String key) {
        file(key).delete();
    }
}
