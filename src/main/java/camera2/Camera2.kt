/*
 * Declares the types behind a camera graph's start-up: its lifecycle states and callback entries
 * that may be marked retained. It also declares a frame whose resumption hands control back to
 * DispatchHolder.
 */
package camera2

import app.core.DispatchHolder
import continuation.BaseContinuation
import kotlin.coroutines.Continuation

class GraphConfig

enum class LifecycleState { PENDING, CREATING, CREATED }

class CallbackEntry(val retained: Boolean)

/** The frame of [DispatchHolder.resumeCoroutine]: a resumed frame sets the sign bit of its label. */
class StartContinuation(private val holder: DispatchHolder, completion: Continuation<Any?>?) : BaseContinuation(completion) {
    @JvmField
    var label = 0

    @JvmField
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Stores the boxed Result rather than its value, so a failed resume keeps its exception
        // for resumeCoroutine.
        this.result = result
        label = label or Int.MIN_VALUE
        return holder.resumeCoroutine(this)
    }
}
