package com.melnelix.z92waiyu.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A blurred copy of a picture: shrunk to an eighth and enlarged again with filtering.
 */
public class BlurImageUtil {

    public static Bitmap getBlurImage(Context context, Bitmap source) {
        if (source == null) return null;
        int width = Math.max(1, source.getWidth() / 8);
        int height = Math.max(1, source.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
