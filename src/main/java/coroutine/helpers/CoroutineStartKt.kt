/*
 * Starts or resumes coroutines through their continuation interceptor by calling
 * resumeCancellableWith with Unit. Each function catches anything thrown while creating,
 * intercepting or resuming, and hands it to a completion continuation as a failure so the error
 * does not escape on the caller's stack.
 */
package coroutine.helpers

import db.resumeCancellableWith
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

fun kotlin.coroutines.Continuation<kotlin.Unit>.resumeIntercepted(fatalCompletion: Continuation<*>) {

    try {
        val intercepted: kotlin.coroutines.Continuation<kotlin.Unit> = this.intercepted()

        resumeCancellableWith(intercepted, Result.success(Unit))

    } catch (e: Throwable) {
        // The exception is reported to fatalCompletion as a failed Result instead of propagating
        // to the caller.
        fatalCompletion.resumeWith(Result.failure(e))
    }
}

fun <T> (suspend () -> T).startCoroutine(completion: Continuation<T>) {

    try {
        val intercepted: kotlin.coroutines.Continuation<kotlin.Unit> = this.createCoroutineUnintercepted(completion).intercepted()
        resumeCancellableWith(intercepted, Result.success(Unit))
    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}

fun <R, T> (suspend R.() -> T).startCoroutineWithReceiver(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: kotlin.Throwable) -> Unit)? = null
) {
    try {
        val intercepted: kotlin.coroutines.Continuation<kotlin.Unit> = this.createCoroutineUnintercepted(receiver, completion).intercepted()
        // onCancellation is passed through to resumeCancellableWith and defaults to null.
        resumeCancellableWith(intercepted, Result.success(Unit), onCancellation)

    } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e))
    }
}
