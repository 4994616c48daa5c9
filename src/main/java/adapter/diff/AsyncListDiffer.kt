/*
 * Holds what an adapter's list differ needs: the adapter, a config, a BrvahListUpdateCallback
 * built from that adapter, a thread-safe listener list, the config's background executor, and an
 * executor that runs work on the Android main thread.
 */
package adapter.diff

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.ListUpdateCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.diff.BrvahListUpdateCallback
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

class AsyncListDiffer<T>(
        val adapter: BaseQuickAdapter<T, *>,
        val config: AsyncDifferConfig<T>) {
    val updateCallback: ListUpdateCallback = BrvahListUpdateCallback(adapter)


    val mainThreadExecutor: Executor = MainThreadExecutor()
    // Background executor from the config
    var backgroundExecutor: Executor = config.backgroundThreadExecutor
    val listeners: MutableList<Any> = CopyOnWriteArrayList()

    class MainThreadExecutor : Executor {
        val handler: Handler = Handler(Looper.getMainLooper())


        override fun execute(command: Runnable) {
            // Posting to a main-Looper Handler queues the command to run later on the main thread,
            // even when it is called from that thread.
            handler.post(command)
        }
    }
}
