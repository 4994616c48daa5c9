package util;

import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;

import java.io.File;

/**
 * Copying a file and announcing it to the media library.
 */
public class FileCopyUtil {

    public static boolean copyFile(String from, String to) {
        return FileUtil.CopyFile(from, to) == 0;
    }

    public static void scanFile(File file) {
        GeneralUtils.updateMedia(file);
    }

    public static void scanFile(String path) {
        scanFile(new File(path));
    }
}
