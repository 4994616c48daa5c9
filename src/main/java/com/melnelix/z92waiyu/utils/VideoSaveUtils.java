/*
 * Copies a video into the shared Movies collection of the media store. insertVideo first creates
 * the media row: on Android Q and later it sets a relative path and marks the row pending, and on
 * older versions it picks a free file name in the public Movies directory and records its absolute
 * path. The stream overload then writes the bytes through the row's URI, and finishPending either
 * clears the pending flag or asks the media scanner to index the item. Failures are logged and
 * returned as false, and the row is deleted when the copy fails.
 */
package com.melnelix.z92waiyu.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 保存视频到相册
 */
public class VideoSaveUtils {
    private static final String TAG = "VideoSaveUtils";
    private static final String VIDEO_DIR = Environment.DIRECTORY_MOVIES;

    /**
     * Before Q, broadcasts a scan request for the inserted URI; from Q on, setting IS_PENDING to 0
     * publishes the item that insertVideo created as pending.
     */
    private static void finishPending(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            context.sendBroadcast(intent);
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.VideoColumns.IS_PENDING, 0);
            context.getContentResolver().update(uri, values, null, null);
        }
    }

    /**
     * Returns the text after the last dot only when that dot is neither first nor last: "clip.mp4"
     * gives "mp4", while ".mp4" and "clip." give an empty string.
     */
    private static String getFileExtension(String name) {
        int idx = name.lastIndexOf('.');
        if (idx > 0 && idx < name.length() - 1) {
            return name.substring(idx + 1);
        } else {
            return "";
        }
    }

    /**
     * Matches on the lower-cased suffix; any other extension returns null, and insertVideo then
     * leaves the MIME column unset.
     */
    private static String getMimeType(String name) {
        name = name.toLowerCase();
        if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".avi")) {
            return "video/avi";
        } else if (name.endsWith(".mkv")) {
            return "video/x-matroska";
        } else if (name.endsWith(".mov")) {
            return "video/quicktime";
        } else if (name.endsWith(".wmv")) {
            return "video/x-ms-wmv";
        }
        return null;
    }

    /**
     * A leading dot counts as no extension, so ".mp4" is kept whole, while "a.b.mp4" gives "a.b".
     */
    private static String getNameWithoutExtension(String name) {
        int idx = name.lastIndexOf('.');
        if (idx > 0) {
            return name.substring(0, idx);
        }
        return name;
    }

    private static Uri insertVideo(Context context, String name) {
        ContentValues values = new ContentValues();
        String mimeType = getMimeType(name);
        if (mimeType != null) {
            values.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType);
        }
        // Media store date columns hold seconds, so milliseconds are divided by 1000.
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, currentTimeSeconds);
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, currentTimeSeconds);
        Uri collection;

        // From Q on, the system places the file under RELATIVE_PATH, and IS_PENDING 1 hides it
        // until finishPending runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, name);
            values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, VIDEO_DIR);
            values.put(MediaStore.Video.VideoColumns.IS_PENDING, 1);
            collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            File directory = Environment.getExternalStoragePublicDirectory(VIDEO_DIR);

            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    Log.e(TAG, "save: error: can't create Videos directory");
                    return null;
                }
            }
            File file = new File(directory, name);
            String nameWithoutExtension = getNameWithoutExtension(name);
            String fileExtension = getFileExtension(name);
            int nameIndex = 1;
            // 重名时依次追加序号
            while (file.exists()) {
                // With "clip.mp4" taken, this tries "clip(1).mp4" and then "clip(2).mp4"; a name
                // without an extension still gets a trailing dot, as in "clip(1).".
                String newName = nameWithoutExtension + "(" + nameIndex + ")." + fileExtension;
                file = new File(directory, newName);
                nameIndex++;
            }
            values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Video.VideoColumns.DATA, file.getAbsolutePath());
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        // A null result means the resolver refused the insert, which callers treat as failure.
        Uri uri = context.getContentResolver().insert(collection, values);
        return uri;
    }

    /**
     * 保存视频到系统相册
     *
     * @param context     上下文对象
     * @param videoPath   视频地址
     * @param displayName 文件名
     */
    public static boolean saveVideoToGallery(Context context, String videoPath, String displayName) {
        // A missing file returns false; otherwise the input stream is closed after the stream
        // overload returns, and any exception, including one from opening the file, is logged and
        // yields false.
        try {
            File videoFile = new File(videoPath);
            if (!videoFile.exists()) {
                return false;
            }

            try (InputStream inputStream = new FileInputStream(videoFile)) {
                return saveVideoToGallery(context, inputStream, displayName);
            }
        } catch (Exception e) {
            Log.e(TAG, "saveVideoToGallery: ", e);
        }
        return false;
    }

    /**
     * Once the media row exists, this method owns inputStream and closes it; if the insert fails,
     * it returns before touching the stream.
     */
    public static boolean saveVideoToGallery(Context context, InputStream inputStream, String displayName) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = insertVideo(context, displayName);
        if (uri == null) {
            Log.w(TAG, "insert: error: uri == null");
            return false;
        }

        try (InputStream source = inputStream) {
            try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                if (outputStream == null) {
                    // A null output stream would leave an empty row behind, so the row is deleted
                    // first.
                    resolver.delete(uri, null, null);
                    return false;
                }
                try {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = source.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    // Runs only after every byte is written, so on Q and later the item stays
                    // hidden until the copy is complete.
                    finishPending(context, uri);
                } catch (IOException e) {
                    Log.e(TAG, "saveVideoToGallery: ", e);
                    // Removes the partly written entry on a copy error.
                    resolver.delete(uri, null, null);
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "saveVideoToGallery: close inputStream", e);
        }
        return false;
    }
}
