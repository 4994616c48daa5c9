package logging;

import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LogUtil;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Error notes of the media work: log puts them in the log, write also appends them to
 * GlobalUtil.LOG_PATH/app.log (cleared at each start).
 */
public class AppLogger {

    public static void log(String message) {
        LogUtil.e(message);
    }

    public static synchronized void write(String message) {
        log(message);
        FileUtil.createOrExistsDir(GlobalUtil.LOG_PATH);
        String line = DateUtil.longToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + " " + message + "\n";
        try (OutputStream out = new FileOutputStream(GlobalUtil.LOG_PATH + "app.log", true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtil.e("AppLogger: " + e);
        }
    }
}
