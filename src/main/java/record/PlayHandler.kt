/*
 * A Handler with no overrides; the no-argument constructor binds it to the creating thread's
 * Looper.
 */
package record

import android.annotation.SuppressLint
import android.os.Handler

@SuppressLint("HandlerLeak")
class PlayHandler : Handler()
