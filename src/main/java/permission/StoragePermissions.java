package permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

/**
 * The permissions that reading and saving the user's media needs on this Android version.
 */
public class StoragePermissions {

    /** type 0: pictures, videos and audio (the only kind the app asks for). */
    public static String[] getPermissions(Context context, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
