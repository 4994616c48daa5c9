/*
 * Helpers that run a suspending lambda directly on the calling thread instead of dispatching it.
 * startCoroutineUndispatched invokes the block under the completion's thread context and forwards
 * its result or exception to the completion. executeSuspend runs the block against a
 * SuspendableCoroutine and turns the outcome into a direct return value, a thrown exception or
 * COROUTINE_SUSPENDED.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutine.helpers

import db.SuspendableCoroutine
import db.recoverFromStackFrame
import db.restoreThreadContext
import db.updateThreadContext
import job.COMPLETING_WAITING_CHILDREN
import job.CompletedExceptionally
import job.recoverStackTraces
import job.unboxState
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {

    val probeCoroutineCreated = probeCoroutineCreated(completion)

    val result = try {
        val newContext: kotlin.coroutines.CoroutineContext = completion.context
        val oldValue = updateThreadContext(newContext, null)
        try {
            (this as (R, Continuation<T>) -> Any?)(receiver, probeCoroutineCreated)
        } finally {
            // The restore sits in finally so the thread context is put back even when the block
            // throws.
            restoreThreadContext(newContext, oldValue)
        }
    } catch (e: Throwable) {
        probeCoroutineCreated.resumeWith(Result.failure(e))
        return
    }
    // COROUTINE_SUSPENDED means the block will resume the completion itself later, so only a
    // direct value is delivered here.
    if (result !== COROUTINE_SUSPENDED) {
        probeCoroutineCreated.resumeWith(Result.success(result as T))
    }
}

fun <T, R> SuspendableCoroutine<T>.executeSuspend(receiver: R, block: suspend R.() -> T?): Any? {
    val result: Any? = try {
        (block as (R, Continuation<T>) -> Any?)(receiver, this)
    } catch (e: Throwable) {
        // A thrown exception is wrapped as a state instead of being rethrown, so it passes through
        // makeCompletingOnce like a normal result.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    val state: Any? = makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) {
        return COROUTINE_SUSPENDED
    } else {
        if (state is CompletedExceptionally) {
            val cause: Throwable = state.cause
            val continuation = this.uCont
            throw if (recoverStackTraces && continuation is CoroutineStackFrame) recoverFromStackFrame(cause, continuation) else cause
        } else {
            return unboxState(state)
        }
    }
}
