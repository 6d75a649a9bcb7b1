/*
 * Shared helpers: string concatenation, a thrower for null checks, and a resolver that completes a
 * shutdown future as soon as it is attached.
 */
package common

import camerax.CameraRuntime
import concurrent.Completer
import concurrent.Resolver

object Strings {
    /**
     * The prefix comes first, and a null value becomes the text null: concat(null, "id=") gives
     * "id=null".
     */
    @JvmStatic
    fun concat(value: Any?, prefix: String): String = prefix + value
}

object Errors {
    @JvmStatic
    fun reportNull(message: String): Nothing = throw NullPointerException(message)
}

/** Kind 2 on a [CameraRuntime]: completes the runtime's shutdown future. */
class ShutdownResolver(private val kind: Int, private val target: Any?) : Resolver {
    override fun attachCompleter(completer: Completer): Any {
        when (kind) {
            // Completes with null inside attachCompleter, so FutureAdapter.getFuture returns a
            // future that is already done.
            2 -> completer.set(null)
        }
        return "CameraRuntime shutdown"
    }
}
