/*
 * Wraps a future so that a resolver can complete it with a value or an exception. Each call
 * returns false if the future was already complete, and then leaves it unchanged.
 */
package concurrent

import future.PendingResult

/** Completes the future that it belongs to. */
class Completer(private val future: PendingResult) {
    fun set(value: Any?): Boolean = future.complete(value)

    fun setException(throwable: Throwable): Boolean = future.completeExceptionally(throwable)
}

interface Resolver {
    /** Takes the completer of a new future and gives a tag for that future. */
    fun attachCompleter(completer: Completer): Any
}
