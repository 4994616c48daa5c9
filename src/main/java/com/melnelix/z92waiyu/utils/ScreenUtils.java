/*
 * Reads the screen size from the system display metrics, tests for a tall aspect ratio, and sets
 * or clears the full-screen window flag.
 */
package com.melnelix.z92waiyu.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.WindowManager;

/**
 * Screen size (from the system display metrics) and the full-screen window flag.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** A tall ("full screen") display: longer than 16:9. */
    public static boolean isFullScreen() {
        // Taking min and max makes the test the same in portrait and landscape.
        int width = Math.min(getScreenWidth(), getScreenHeight());
        int height = Math.max(getScreenWidth(), getScreenHeight());
        // Cross-multiplied to stay in integers: 1080x2340 gives 21060 > 17280, so true; 1080x1920
        // gives 17280, not greater, so false.
        return width > 0 && height * 9 > width * 16;
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void cancelFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
