package com.melnelix.z92waiyu.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blur set up once with the application context (IndexActivity); blur(bitmap) afterwards.
 */
public class BlurKit {

    private static Context context;

    public static synchronized void init(Context context) {
        BlurKit.context = context.getApplicationContext();
    }

    public static Bitmap blur(Bitmap bitmap) {
        return BlurImageUtil.getBlurImage(context, bitmap);
    }
}
