/*
 * Measures, clears and ages out the app's cache folders. Size and full clearing walk the same five
 * folders from cacheDirs. The three clearOutDate methods each run deleteOutDate on one folder,
 * which uses lastTouched so that a folder counts as recently used while anything inside it changed
 * within OUT_DATE.
 */
package com.melnelix.z92waiyu.utils;

import android.content.Context;

import com.melnelix.z92waiyu.base.MyApplication;

import java.io.File;

/**
 * The app's caches: size, clearing, and removing files left unused for a week.
 */
public class DataCleanManager {

    /**
     * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000, and the L suffix makes the
     * last product a long.
     */
    private static final long OUT_DATE = 7 * 24 * 60 * 60 * 1000L;

    private static File[] cacheDirs(Context context) {
        // getExternalCacheDir can give null when external storage is unavailable, and
        // FileUtil.getFolderSize and deleteFilesInDir both treat null as empty.
        return new File[]{context.getCacheDir(), context.getExternalCacheDir(),
                new File(GlobalUtil.VIDEO_CACHE_PATH), new File(GlobalUtil.VOICE_CACHE_PATH),
                new File(GlobalUtil.TEMP_PATH)};
    }

    public static String getTotalCacheSize(Context context) {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += FileUtil.getFolderSize(dir);
        }
        // Zero gives "0.0" rather than FileUtil's "0B", while 1,572,864 bytes gives "1.50MB".
        return size == 0 ? "0.0" : FileUtil.getFormatSize(size);
    }

    public static void clearCache(Context context) {
        for (File dir : cacheDirs(context)) {
            FileUtil.deleteFilesInDir(dir);
        }
    }

    /** Draft folders not changed for a week. */
    public static void clearOutDateTempDrafts() {
        deleteOutDate(new File(GlobalUtil.CACHE_DRAFTS_BOX));
    }

    /** Cached videos not used for a week. */
    public static void clearOutDateVideoCache() {
        deleteOutDate(new File(GlobalUtil.VIDEO_CACHE_PATH));
    }

    /** Advert pictures and apks not used for a week. */
    public static void clearOutDateAdvResource() {
        deleteOutDate(new File(MyApplication.getContext().getFilesDir() + GlobalUtil.ADVERT_PATH));
    }

    private static void deleteOutDate(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        long now = System.currentTimeMillis();
        for (File file : files) {
            // A stale entry is deleted whole, and a fresh folder is entered so that stale children
            // inside it are still removed.
            if (now - lastTouched(file) > OUT_DATE) {
                FileUtil.deleteDir(file);
            } else if (file.isDirectory()) {
                deleteOutDate(file);
            }
        }
    }

    private static long lastTouched(File file) {
        long time = file.lastModified();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                time = Math.max(time, lastTouched(child));
            }
        }
        return time;
    }
}
