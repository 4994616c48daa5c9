/*
 * Puts plain text on the system clipboard, reached through the application-wide context, so
 * callers need no context of their own.
 */
package util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.melnelix.z92waiyu.base.MyApplication;

/**
 * The system clipboard.
 */
public class ClipboardUtil {

    public static void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) MyApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clipboard service nothing is copied and no error is raised; the clip is labelled
        // "text".
        if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
