/*
 * Gives futures that are already complete, including one shared future completed with null, and
 * declares two interfaces: an asynchronous step that maps a value to a future, and a callback told
 * of either success or failure.
 */
package app.core

import concurrent.Completer
import future.PendingResult

interface AsyncTransform {
    fun apply(input: Any?): PendingResult
}

interface ResultCallback {
    fun onComplete(value: Any?)

    fun onFailure(throwable: Throwable)
}

object ImmediateFutures {
    @JvmStatic
    fun of(value: Any?): PendingResult = PendingResult.completedFuture(value)
}

object CompletedFuture {
    @JvmField
    val NULL_RESULT: PendingResult = PendingResult.completedFuture(null)
}

/** A future's resolver: the completer that [DispatchHolder.attachCompleter] wires, set once. */
class ListFuture {
    var completer: Completer? = null
}
