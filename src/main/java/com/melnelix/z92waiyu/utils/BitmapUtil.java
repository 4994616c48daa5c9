/*
 * Turns views into ARGB_8888 bitmaps, loads bitmaps from a file path or a URL, and writes bitmaps
 * to files. Every save method goes through save, which makes the parent folder and compresses at
 * quality 100.
 */
package com.melnelix.z92waiyu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Bitmaps of views, from files and URLs, and saved to files.
 */
public class BitmapUtil {

    /** What the laid-out view shows, null when it has no size. */
    public static Bitmap getViewBitmap(View view) {
        // createBitmap throws for a zero width or height, so a view that has not been laid out yet
        // (0 x 0) gives null instead.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Measures and lays out a view that is not on screen at width x height, then draws it. */
    public static Bitmap layoutWithLoadBitmap(View view, int width, int height) {
        // Width is EXACTLY width while height is AT_MOST height: a view needing 300 px within a
        // 500 px limit measures 300 tall, so the bitmap is width x 300.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return getViewBitmap(view);
    }

    public static Bitmap getLocalBitmap(String path) {
        // decodeFile also gives null for a missing or undecodable file.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static Bitmap getHttpBitmap(String url) {
        return GlobalUtil.getHttpBitmap(url);
    }

    private static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null) return false;
        // The folder is made first so FileOutputStream does not fail on a missing parent
        // directory.
        FileUtil.createOrExistsDir(file.getParent());
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 matters only for JPEG.
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            LogUtil.e("save bitmap " + file + ": " + e);
            return false;
        }
    }

    public static boolean savePictureByBitmap(Bitmap bitmap, File file) {
        return save(bitmap, file, Bitmap.CompressFormat.JPEG);
    }

    public static boolean savePNGPictureByBitmap(Bitmap bitmap, File file) {
        return save(bitmap, file, Bitmap.CompressFormat.PNG);
    }

    /**
     * Writes JPEG whatever extension the path carries.
     */
    public static boolean savePicture(Bitmap bitmap, String path) {
        return savePictureByBitmap(bitmap, new File(path));
    }
}
