// Stand-in for hjq Toast (com.hjq.toast), not served: only the members this app calls.
package com.hjq.toast;

import android.app.Application;
import android.view.Gravity;

/**
 * Keeps the application and the toast position. The app only sets them up (IndexActivity); its toasts
 * are shown through other utilities.
 */
public final class ToastUtils {

    private static Application application;
    private static int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private static int xOffset;
    private static int yOffset;

    private ToastUtils() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        ToastUtils.gravity = gravity;
        ToastUtils.xOffset = xOffset;
        ToastUtils.yOffset = yOffset;
    }
}
