/*
 * Implements IShareLogger by forwarding each level (warn, verbose, debug, info and error) to the
 * matching android.util.Log call with the same tag and message. Only the warn and error calls take
 * a throwable, which may be null and is passed through unchanged.
 */
package sharelog;

import android.util.Log;

import androidx.annotation.Nullable;

import com.xingin.xhssharesdk.log.IShareLogger;

public final class AndroidShareLogger implements IShareLogger {
    @Override
    public final void w(String tag, String message, @Nullable Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    @Override
    public final void v(String tag, String message) {
        Log.v(tag, message);
    }

    @Override
    public final void d(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public final void i(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public final void e(String tag, String message, @Nullable Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
