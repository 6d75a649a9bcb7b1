/*
 * Models a camera runtime: an init state, a shutdown future, listeners tagged by owner, a handler,
 * and an optional worker thread that release stops.
 */
package camerax

import android.os.Handler
import android.os.HandlerThread
import app.core.CompletedFuture
import cameracore.ListenerEntry
import future.PendingResult
import java.util.concurrent.CopyOnWriteArrayList

enum class InitState { UNINITIALIZED, INITIALIZING, INITIALIZING_ERROR, INITIALIZED, SHUTDOWN }

/** The camera runtime: its listeners, its handler and worker thread, and its state under [lock]. */
class CameraRuntime(val handler: Handler, val worker: HandlerThread?) {
    val listenerRegistry = ListenerRegistry()
    val lock = Any()
    var state = InitState.UNINITIALIZED
    /**
     * Starts as the shared NULL_RESULT, which is already completed, so a runtime shut down before
     * it was initialized still hands out a finished future.
     */
    var shutdownFuture: PendingResult = CompletedFuture.NULL_RESULT

    class ListenerRegistry {
        /**
         * Copy-on-write, so entries can be removed while others iterate, with no
         * ConcurrentModificationException.
         */
        val entries = CopyOnWriteArrayList<ListenerEntry>()
    }

    companion object {
        @JvmStatic
        fun release(worker: HandlerThread?) {
            // quitSafely lets messages that are already due run before the looper stops; a null
            // worker is skipped.
            worker?.quitSafely()
        }
    }
}
