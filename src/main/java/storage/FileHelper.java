package storage;

import com.melnelix.z92waiyu.utils.FileUtil;

import java.io.File;

/**
 * Small file checks and deletions.
 */
public class FileHelper {

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    public static File getFileByPath(String path) {
        return path == null || path.trim().isEmpty() ? null : new File(path);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(File file) {
        return FileUtil.deleteDir(file);
    }

    public static boolean deleteDir(File dir) {
        return FileUtil.deleteDir(dir);
    }
}
