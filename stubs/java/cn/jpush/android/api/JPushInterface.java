// Stand-in for JPush (cn.jpush.android), not served: only the members this app calls.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * The push service cannot be reached here: nothing is registered and nothing is delivered. Only
 * the stopped/resumed switch is kept, so the setting reads back as it was set.
 */
public class JPushInterface {
    private static boolean pushStopped;

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static boolean isPushStopped(Context context) {
        return pushStopped;
    }

    public static void stopPush(Context context) {
        pushStopped = true;
    }

    public static void resumePush(Context context) {
        pushStopped = false;
    }

    /** Alias and tag operations: accepted, and as nothing is registered, no result comes back. */
    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void deleteAlias(Context context, int sequence) {
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
    }

    public static void cleanTags(Context context, int sequence) {
    }
}
