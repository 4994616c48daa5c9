package scheduler;

import android.os.Handler;
import android.os.Looper;

import com.melnelix.z92waiyu.utils.ThreadManager;

/**
 * execute runs on a background thread; the others run on the main thread, now or after delay ms.
 */
public class Scheduler {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(Runnable task) {
        ThreadManager.normalPool.execute(task);
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void postDelayed(Runnable task, long delay) {
        MAIN.postDelayed(task, delay);
    }

    public static void runDelayed(Runnable task, long delay) {
        postDelayed(task, delay);
    }

    public static void schedule(Runnable task, long delay) {
        postDelayed(task, delay);
    }
}
