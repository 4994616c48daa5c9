package adapter.diff

import androidx.annotation.RestrictTo
import androidx.recyclerview.widget.DiffUtil
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class AsyncDifferConfig<T> internal constructor(
        @RestrictTo(RestrictTo.Scope.LIBRARY) val mainThreadExecutor: Executor?,
        val backgroundThreadExecutor: Executor,
        val diffCallback: DiffUtil.ItemCallback<T>
) {

        /**
         * Builder class for [AsyncDifferConfig].
         *
         * @param T Type of the lists that will be diffed.
         */
        class Builder<T>
        /**
         * Create a Builder with required [DiffUtil.ItemCallback] argument.
         *
         * @param diffCallback The [DiffUtil.ItemCallback] to diff two lists.
         */
        (private val diffCallback: DiffUtil.ItemCallback<T>) {
                private var mainThreadExecutor: Executor? = null
                private var backgroundThreadExecutor: Executor? = null

                /**
                 * If no background executor is set, a shared pool of two threads is used.
                 *
                 * @return AsyncDifferConfig with the provided values or defaults.
                 */
                fun build(): AsyncDifferConfig<T> {
                        // Builders without their own background executor share one lazily created
                        // pool.
                        if (backgroundThreadExecutor == null) {
                                // The lock ensures that concurrent builds create only one pool.
                                synchronized(sExecutorLock) {
                                        if (sDiffExecutor == null) {
                                                // Two threads are shared by every config that falls
                                                // back to the default, and the pool is never shut
                                                // down.
                                                sDiffExecutor = Executors.newFixedThreadPool(2)
                                        }
                                }
                                // The shared pool is copied into this builder, so a later build
                                // reuses it without locking.
                                backgroundThreadExecutor = sDiffExecutor
                        }
                        return AsyncDifferConfig(
                                mainThreadExecutor,
                                backgroundThreadExecutor!!, diffCallback)
                }

                companion object {
                        /**
                         * This is static and shared across all builders and element types.
                         */
                        private var sDiffExecutor: Executor? = null
                        private val sExecutorLock = Any()
                }
        }
}
