/*
 * A CompletableFuture that its owner completes with setResult; calls after the first change
 * nothing.
 */
package taskapi

import java.util.concurrent.CompletableFuture

/** A task that its caller completes. */
class TaskCompletion : CompletableFuture<Any?>() {
    fun setResult(value: Any?) {
        complete(value)
    }
}
