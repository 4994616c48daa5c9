/*
 * Answers whether runtime permissions are held. Each check goes through granted, which asks
 * ContextCompat about every name. The media check takes its names from StoragePermissions; the
 * other checks name one permission or a pair.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Whether the app holds each permission the privacy page lists.
 */
public class StoragePermissionChecker {

    /**
     * Stops at the first permission that is not granted. An empty list yields true, since no check
     * fails.
     */
    private static boolean granted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The media permissions of StoragePermissions for context, checked with appContext. */
    public static boolean checkPermission(Context appContext, Context context) {
        // The names come from context and the check runs on appContext. On Android 13 and above
        // these are the three READ_MEDIA permissions; below that they are read and write external
        // storage.
        return granted(appContext, StoragePermissions.getPermissions(context, 0));
    }

    public static boolean hasStoragePermission(Activity activity) {
        return checkPermission(activity, activity);
    }

    public static boolean hasLocationPermission(Activity activity) {
        // Either location grant is enough, so coarse location alone returns true.
        return granted(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                || granted(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasCameraPermission(Activity activity) {
        return granted(activity, Manifest.permission.CAMERA);
    }

    public static boolean hasPhonePermission(Activity activity) {
        return granted(activity, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasPhotosPermission(Activity activity) {
        return granted(activity, Manifest.permission.READ_MEDIA_IMAGES);
    }

    public static boolean hasAudioPermission(Activity activity) {
        return granted(activity, Manifest.permission.READ_MEDIA_AUDIO);
    }

    public static boolean isNotificationPermissionGranted(Activity activity) {
        return granted(activity, Manifest.permission.POST_NOTIFICATIONS);
    }

    public static boolean isNotificationEnabled(Activity activity) {
        // Reads the user's notification switch for the app, which can differ from the
        // POST_NOTIFICATIONS grant checked above.
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }
}
