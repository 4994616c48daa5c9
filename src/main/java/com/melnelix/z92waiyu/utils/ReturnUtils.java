/*
 * Finishes the activity only when back is pressed a second time within 2000 ms of the first.
 */
package com.melnelix.z92waiyu.utils;

import android.app.Activity;

/**
 * Press back twice within two seconds to leave.
 */
public class ReturnUtils {

    private static long lastPressTime;

    public static void exit(Activity activity) {
        long now = System.currentTimeMillis();
        // lastPressTime starts at 0, so the first press ever always lands here and only shows the
        // hint.
        if (now - lastPressTime > 2000) {
            lastPressTime = now;
            ToastUtil.showToast("再按一次退出程序");
        } else {
            activity.finish();
        }
    }
}
