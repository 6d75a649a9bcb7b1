/*
 * Base of hand-written coroutine frames. A resume runs the subclass's step once and passes the
 * outcome up the chain, unless the step suspended.
 */
package continuation

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/** The base of coroutine frames: a resumed frame runs its step and hands the outcome to [completion]. */
abstract class BaseContinuation(@JvmField val completion: Continuation<Any?>?) : Continuation<Any?> {
    /**
     * A frame with no completion runs in EmptyCoroutineContext.
     */
    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    protected abstract fun invokeSuspend(result: Result<Any?>): Any?

    override fun resumeWith(result: Result<Any?>) {
        // runCatching turns an exception thrown by the step into a failed Result, so the exception
        // goes to completion instead of the caller. CameraTest's NullPointerException checks
        // depend on this.
        val outcome = runCatching { invokeSuspend(result) }
        // Identity check: a suspended step forwards nothing now, while a failure, whose getOrNull
        // is null, is forwarded. With a null completion every outcome is dropped.
        if (outcome.getOrNull() !== COROUTINE_SUSPENDED) {
            completion?.resumeWith(outcome)
        }
    }
}
