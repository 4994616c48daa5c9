/*
 * Wraps utilcode's PermissionUtils in a builder: permission creates a wrapper holding the
 * library's request, callback forwards the library's granted and denied results to this class's
 * SimpleCallback, and request starts it, so calls go in the order permission, callback, request.
 * The static helpers check permissions or GPS state and open system settings pages without
 * creating an instance.
 */
package com.melnelix.z92waiyu.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

/**
 * Runtime permissions: permission(...).callback(...).request() asks through utilcode's
 * PermissionUtils; the rest are checks and settings pages.
 */
public class PermissionUtils {

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * The library request that every builder call on this wrapper forwards to.
     */
    private final com.blankj.utilcode.util.PermissionUtils request;

    /**
     * Private, so instances come only from permission().
     */
    private PermissionUtils(String... permissions) {
        request = com.blankj.utilcode.util.PermissionUtils.permission(permissions);
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils callback(SimpleCallback callback) {
        // Adapts the library callback to this class's interface by forwarding each result
        // unchanged.
        request.callback(new com.blankj.utilcode.util.PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied() {
                callback.onDenied();
            }
        });
        // Returns the same wrapper so that request can be chained.
        return this;
    }

    public void request() {
        request.request();
    }

    public static boolean isGranted(String... permissions) {
        return com.blankj.utilcode.util.PermissionUtils.isGranted(permissions);
    }

    /** Opens this app's page in the system settings. */
    public static void jumpToSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as the application start the
        // settings page.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens this app's notification settings. */
    public static void getNotifyPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean gpsIsOPen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as on when either the GPS or the network provider is enabled; a missing
        // LocationManager gives false.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** true when recording is allowed; otherwise asks for it with requestCode and returns false. */
    public static boolean getRecordAudioPermission(Context context, int requestCode) {
        if (isGranted(Manifest.permission.RECORD_AUDIO)) return true;
        // Only an Activity can show the permission dialog; with any other context the method
        // returns false without asking, and an Activity receives the answer in
        // onRequestPermissionsResult under requestCode.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
        }
        return false;
    }
}
