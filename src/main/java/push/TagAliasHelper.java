/*
 * Runs alias and tag operations under increasing sequence numbers. start stores each operation as
 * a Runnable under its number and runs it at once, and the result handlers take it back out by
 * that number. On a timeout or busy code, the same Runnable is put back and posted to the main
 * thread after the delay, so a retry reuses its sequence number.
 */
package push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.melnelix.z92waiyu.utils.LogUtil;

import java.util.Set;
import java.util.function.IntConsumer;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * 极光推送别名和标签的操作：每次操作带一个序号，结果(MyJPushReceiver)按序号对应回操作，超时或服务器繁忙时一分钟后重试
 */
public class TagAliasHelper {
    private static final String TAG = "JPush";
    private static final int ERROR_TIMEOUT = 6002;
    private static final int ERROR_BUSY = 6014;
    /**
     * 60 * 1000 ms, so each retry waits one minute.
     */
    private static final long RETRY_DELAY = 60 * 1000;

    private static final TagAliasHelper instance = new TagAliasHelper();

    private final SparseArray<Runnable> pending = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only start touches this, under the object lock. The first operation gets 1 because the
     * increment comes before use.
     */
    private int sequence;

    public static TagAliasHelper getInstance() {
        return instance;
    }

    public void setAlias(Context context, String alias) {
        // The lambda captures the application context and may run again a minute later when an
        // operation is retried.
        Context appContext = context.getApplicationContext();
        start(seq -> JPushInterface.setAlias(appContext, seq, alias));
    }

    public void deleteAlias(Context context) {
        Context appContext = context.getApplicationContext();
        start(seq -> JPushInterface.deleteAlias(appContext, seq));
    }

    public void setTags(Context context, Set<String> tags) {
        Context appContext = context.getApplicationContext();
        start(seq -> JPushInterface.setTags(appContext, seq, tags));
    }

    public void cleanTags(Context context) {
        Context appContext = context.getApplicationContext();
        start(seq -> JPushInterface.cleanTags(appContext, seq));
    }

    private synchronized void start(IntConsumer operation) {
        int seq = ++sequence;
        Runnable action = () -> operation.accept(seq);
        pending.put(seq, action);
        action.run();
    }

    public void handleAliasResult(Context context, JPushMessage message) {
        handleResult("alias", message);
    }

    public void handleTagResult(Context context, JPushMessage message) {
        handleResult("tags", message);
    }

    public void handleCheckTagResult(Context context, JPushMessage message) {
        handleResult("check tag", message);
    }

    private synchronized void handleResult(String type, JPushMessage message) {
        int seq = message.getSequence();
        Runnable action = pending.get(seq);
        // The entry is removed on every result, so a success or a final failure leaves nothing
        // behind.
        pending.remove(seq);
        int errorCode = message.getErrorCode();
        if (errorCode == 0) {
            LogUtil.i(TAG, type + " success, sequence=" + seq);
            return;
        }
        LogUtil.e(TAG, type + " failed, sequence=" + seq + ", errorCode=" + errorCode);
        // Only an action still stored is retried. A retry that fails again with one of these codes
        // is put back and queued again.
        if (action != null && (errorCode == ERROR_TIMEOUT || errorCode == ERROR_BUSY)) {
            pending.put(seq, action);
            handler.postDelayed(action, RETRY_DELAY);
        }
    }
}
