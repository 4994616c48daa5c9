package storage;

import android.content.Context;
import android.os.Environment;

import com.melnelix.z92waiyu.base.MyApplication;

import java.io.File;

/**
 * The folders the app writes to.
 */
public class StorageDirectories {

    private static Context context() {
        return MyApplication.getContext();
    }

    /** The app's folder on shared storage (Android 11+), "" when there is none. */
    public static String getPrimaryDirectory() {
        File dir = context().getExternalFilesDir(null);
        return dir == null ? "" : dir.getAbsolutePath();
    }

    /** The app's internal folder, when shared storage is missing. */
    public static String getFallbackDirectory() {
        return context().getFilesDir().getAbsolutePath();
    }

    /** The cache folder, ending with a separator. */
    public static String getCachePath() {
        File dir = context().getExternalCacheDir();
        return (dir != null ? dir : context().getCacheDir()).getAbsolutePath() + File.separator;
    }

    public static String getPicturesDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    public static String getDcimDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    }
}
