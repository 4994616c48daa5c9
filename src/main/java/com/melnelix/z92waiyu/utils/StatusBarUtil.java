package com.melnelix.z92waiyu.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import statusbar.WindowUtilsKt;

/**
 * Status bar colour and icon mode: the MIUI and Flyme ways where the system has them, else the
 * Android 6.0 light-status-bar flag.
 */
public class StatusBarUtil {

    public static void setTranslucentStatus(Activity activity, boolean on) {
        WindowUtilsKt.setTranslucentStatus(activity, on);
    }

    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorResId));
    }

    /** MIUI dark status bar icons; false when the system is not MIUI. */
    public static boolean setStatusBarDarkMode(boolean darkmode, Activity activity) {
        try {
            Window window = activity.getWindow();
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, darkmode ? darkFlag : 0, darkFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Flyme dark status bar icons; false when the system is not Flyme. */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) return false;
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Android 6.0+: dark icons on a light status bar when dark. */
    public static void setAndroidMStatusDarkMode(boolean dark, Activity activity) {
        setAndroidMStatusDarkMode(dark, activity.getWindow());
    }

    public static void setAndroidMStatusDarkMode(boolean dark, Window window) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Tries MIUI, then Flyme, then Android 6.0. */
    public static void setStatusMode(boolean dark, Activity activity) {
        if (activity == null) return;
        if (!setStatusBarDarkMode(dark, activity) && !FlymeSetStatusBarLightMode(activity.getWindow(), dark)) {
            setAndroidMStatusDarkMode(dark, activity);
        }
    }

    /** The EMUI version ("" when the system is not EMUI). */
    public static String getEmuiVersion() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, "ro.build.version.emui", "");
        } catch (Exception e) {
            return "";
        }
    }
}
