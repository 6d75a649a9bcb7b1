/*
 * Shared helpers: a future whose completer goes to a resolver before the caller sees it, a state
 * check, main-thread detection, logging under fixed tags, atomic references, and rethrowing a
 * failure stored in a Result.
 */
package util

import android.os.Looper
import android.util.Log
import atomic.AtomicRef
import concurrent.Completer
import concurrent.Resolver
import future.PendingResult

object FutureAdapter {
    /** A new future whose completer goes to [resolver]. */
    @JvmStatic
    fun getFuture(resolver: Resolver): PendingResult {
        val future = PendingResult()
        // The resolver runs before the future is returned, so it may complete the future at once,
        // as ShutdownResolver does. The tag it returns is dropped.
        resolver.attachCompleter(Completer(future))
        return future
    }
}

object Checks {
    @JvmStatic
    fun checkState(message: String, condition: Boolean) {
        if (!condition) {
            throw IllegalStateException(message)
        }
    }
}

object Threads {
    /**
     * True only on the thread that runs the main looper.
     */
    @JvmStatic
    fun isMainThread(): Boolean = Looper.getMainLooper().isCurrentThread
}

object TransportLog {
    @JvmStatic
    fun debug(tag: String, format: String, arg: Any?) {
        // Every tag gets the prefix TransportRuntime., so tag Upload logs as
        // TransportRuntime.Upload. format is formatted with the default locale.
        Log.d("TransportRuntime.$tag", String.format(format, arg))
    }
}

object CameraLog {
    @JvmStatic
    fun warn(tag: String, message: String, throwable: Throwable) {
        Log.w(tag, message, throwable)
    }
}

object Atomics {
    @JvmStatic
    fun atomic(initial: Any?): AtomicRef = AtomicRef(initial)
}

object Results {
    /** Rethrows the exception of a failed [Result]; any other value passes. */
    @JvmStatic
    fun throwOnFailure(result: Any?) {
        // The is check passes only for a boxed Result, such as the one StartContinuation keeps in
        // its result field.
        if (result is Result<*>) {
            result.getOrThrow()
        }
    }
}
