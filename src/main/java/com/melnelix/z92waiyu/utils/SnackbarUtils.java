package com.melnelix.z92waiyu.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Snackbars, made by utilcode's SnackbarUtils.
 */
public class SnackbarUtils {

    public static com.blankj.utilcode.util.SnackbarUtils with(View view) {
        return com.blankj.utilcode.util.SnackbarUtils.with(view);
    }

    /** Adds child to the snackbar shown last. */
    public static void addView(View child, ViewGroup.LayoutParams params) {
        com.blankj.utilcode.util.SnackbarUtils.addView(child, params);
    }
}
