/*
 * Turns every toast request into a Toast built with the application context, shown on the spot
 * when already on the main thread and otherwise posted to the main looper. The overloads differ
 * only in context, string or resource id, duration and centring.
 */
package com.melnelix.z92waiyu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.melnelix.z92waiyu.base.MyApplication;

/**
 * Toasts with the application context, shown on the main thread.
 */
public class ToastUtil {

    /** Whether the app may post notifications (set by IndexActivity and the personal page). */
    public static boolean isEnableToast = true;

    /**
     * Handler on the main looper, used for calls from background threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static void toast(Context context, CharSequence text, int duration, boolean center) {
        // Null or empty text shows nothing.
        if (text == null || text.length() == 0) return;
        // A null context falls back to the application, and even a given context is reduced to its
        // application context.
        Context app = (context != null ? context : MyApplication.getContext()).getApplicationContext();
        Runnable show = () -> {
            Toast toast = Toast.makeText(app, text, duration);
            if (center) toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        };
        // Calls on the main thread run right away; other threads post, so the toast appears later.
        if (Looper.myLooper() == Looper.getMainLooper()) show.run();
        else MAIN.post(show);
    }

    private static String text(int resId) {
        // Resource ids are resolved through the application context even when the caller passes
        // its own context.
        return MyApplication.getContext().getString(resId);
    }

    public static void show(String text) { toast(null, text, Toast.LENGTH_SHORT, false); }
    public static void show(int resId) { show(text(resId)); }
    public static void show(Context context, String text) { toast(context, text, Toast.LENGTH_SHORT, false); }
    public static void show(Context context, int resId) { show(context, text(resId)); }
    public static void showToast(String text) { show(text); }
    public static void showToast(int resId) { show(resId); }
    public static void showLong(Context context, String text) { toast(context, text, Toast.LENGTH_LONG, false); }
    public static void showLong(Context context, int resId) { showLong(context, text(resId)); }
    public static void showLongToast(String text) { showLong(null, text); }
    public static void showLongToast(int resId) { showLong(null, text(resId)); }
    public static void showCenter(Context context, String text) { toast(context, text, Toast.LENGTH_SHORT, true); }
    public static void showToastCenter(String text) { showCenter(null, text); }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
