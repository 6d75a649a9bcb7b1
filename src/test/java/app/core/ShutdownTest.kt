/*
 * Tests shutting down the process camera provider through DispatchHolder(0, provider).onFailure in
 * three situations: from the main thread, from a background thread that must wait for the main
 * looper, and with the runtime initializing or never initialized. Each test starts from a fully
 * populated provider and an INITIALIZED runtime. assertShutDown then checks every piece of state
 * the shutdown has to clear, stop or complete.
 */
package app.core

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import cameracore.ListenerEntry
import cameraprovider.ProcessCameraHolder
import camerax.CameraRuntime
import camerax.InitState
import future.PendingResult
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShutdownTest {
    private val provider = ProcessCameraHolder()
    /**
     * Started here, so the test can see the shutdown stop it through isAlive.
     */
    private val worker = HandlerThread("camera worker").apply { start() }
    /**
     * A main-looper handler: work posted to it runs only when the test idles the main looper.
     */
    private val runtime = CameraRuntime(Handler(Looper.getMainLooper()), worker)
    private val otherOwner = Any()

    @Before
    fun initialize() {
        provider.update(runtime, RuntimeEnvironment.getApplication())
        provider.bound.add("preview")
        provider.cameraCache["0"] = "camera"
        provider.configCache["0"] = "config"
        provider.pendingInit = PendingResult()
        // The provider owns two of these entries. Shutdown must remove only those two and keep the
        // rest in their order.
        runtime.listenerRegistry.entries.addAll(
            listOf(ListenerEntry(provider), ListenerEntry(otherOwner), ListenerEntry(provider), ListenerEntry(runtime)),
        )
        runtime.state = InitState.INITIALIZED
    }

    private fun assertShutDown() {
        assertTrue(provider.bound.isEmpty())
        assertEquals(listOf(otherOwner, runtime), runtime.listenerRegistry.entries.map { it.owner })
        assertEquals(InitState.SHUTDOWN, runtime.state)
        // The provider's pending shutdown must be the very future that the runtime stores.
        assertSame(runtime.shutdownFuture, provider.pendingShutdown)
        // That future must complete with null within the timeout.
        assertNull(provider.pendingShutdown.get(5, TimeUnit.SECONDS))
        // Waits up to 5 s for the worker to end after being quit.
        worker.join(5000)
        assertFalse(worker.isAlive)
        assertNull(provider.pendingInit)
        assertTrue(provider.cameraCache.isEmpty() && provider.configCache.isEmpty())
        assertNull(provider.runtime)
        assertNull(provider.context)
    }

    @Test
    fun shutsDownOnMainThread() {
        var retried = false
        // Posted with the token retry_token. retried stays false after idling, so the shutdown
        // removed it.
        runtime.handler.postDelayed({ retried = true }, "retry_token", 0)
        DispatchHolder(0, provider).onFailure(RuntimeException())
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(retried)
        assertShutDown()

        val stored = runtime.shutdownFuture
        // Shutting down again, now with a null context, keeps the stored future rather than
        // creating a new one.
        provider.update(runtime, null)
        DispatchHolder(0, provider).onFailure(RuntimeException())
        assertSame(stored, provider.pendingShutdown)
    }

    @Test
    fun shutsDownFromBackgroundThread() {
        var failure: Throwable? = null
        val caller = thread {
            try {
                DispatchHolder(0, provider).onFailure(RuntimeException())
            } catch (e: Throwable) {
                failure = e
            }
        }
        // Loops until the main looper has queued work or the caller has ended, so the shutdown has
        // posted its unbinding before the check.
        while (shadowOf(Looper.getMainLooper()).isIdle && caller.isAlive) {
            caller.join(1)
        }
        // The unbinding waits for the main thread.
        assertFalse(provider.bound.isEmpty())
        // Running the main looper lets the posted unbinding run, and the background caller then
        // returns.
        shadowOf(Looper.getMainLooper()).idle()
        caller.join(5000)
        // Any exception thrown on the background thread is captured in failure, so none may have
        // occurred.
        assertNull(failure)
        assertShutDown()
    }

    @Test
    fun refusesInitializingRuntime() {
        // An initializing runtime makes the shutdown throw IllegalStateException.
        runtime.state = InitState.INITIALIZING
        val refused = assertThrows(IllegalStateException::class.java) {
            DispatchHolder(0, provider).onFailure(RuntimeException())
        }
        assertEquals("CameraX could not be shutdown when it is initializing.", refused.message)

        // An uninitialized runtime still moves to SHUTDOWN and hands the provider its
        // shutdownFuture, which is still the shared NULL_RESULT.
        runtime.state = InitState.UNINITIALIZED
        DispatchHolder(0, provider).onFailure(RuntimeException())
        assertEquals(InitState.SHUTDOWN, runtime.state)
        assertSame(CompletedFuture.NULL_RESULT, provider.pendingShutdown)
        // After pendingShutdown is cleared, a further shutdown sets it again from the runtime.
        provider.pendingShutdown = null
        DispatchHolder(0, provider).onFailure(RuntimeException())
        assertSame(CompletedFuture.NULL_RESULT, provider.pendingShutdown)
    }
}
