/*
 * Drives DispatchHolder in three camera roles under Robolectric. It reads a stream configuration
 * map, answering null for a missing map and logging, not throwing, when the map is corrupt. It
 * moves a graph's lifecycle state through a StartContinuation resumed by hand, checking each
 * outcome handed to completion. And it removes only callbacks that are not retained.
 */
package app.core

import android.hardware.camera2.params.StreamConfigurationMap
import android.util.Size
import android.util.SparseIntArray
import atomic.AtomicRef
import callbacks.CallbackRegistry
import camera2.CallbackEntry
import camera2.GraphConfig
import camera2.LifecycleState
import camera2.StartContinuation
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.StreamConfigurationMapBuilder

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    @Test
    fun readsStreamConfiguration() {
        val size = Size(640, 480)
        // A map built with one output size for format 33. The next two asserts fix the format list
        // and the sizes the holder reports for that map.
        val holder = DispatchHolder(0, StreamConfigurationMapBuilder.newBuilder().addOutputSize(33, size).build())
        assertArrayEquals(arrayOf(256, 34), holder.getOutputFormats())
        assertArrayEquals(arrayOf(size), holder.getOutputSizes(256))

        // With a null map every query answers null, and the minimum frame duration answers 0.
        val empty = DispatchHolder(0, null)
        assertNull(empty.getOutputFormats())
        assertNull(empty.getOutputSizes(256))
        assertEquals(0L, empty.getOutputMinFrameDuration(256, size))

        // JPEG (256) stored as an internal format: getOutputFormats() throws IllegalArgumentException.
        val brokenMap = StreamConfigurationMapBuilder.newBuilder().addOutputSize(33, size).build()
        // Reflection reaches the map's private format table, so format 256 can be put among the
        // internal formats.
        val formats = StreamConfigurationMap::class.java.getDeclaredField("mAllOutputFormats").apply { isAccessible = true }
        (formats.get(brokenMap) as SparseIntArray).put(256, 1)
        val broken = DispatchHolder(0, brokenMap)
        // The holder catches the exception, returns null, and logs the exception under the compat
        // tag.
        assertNull(broken.getOutputFormats())
        assertTrue(ShadowLog.getLogsForTag("StreamConfigurationMapCompatBaseImpl").any { it.throwable is IllegalArgumentException })
    }

    @Test
    fun movesGraphLifecycleOnce() {
        // With a GraphConfig, target is an AtomicRef holding the lifecycle state, which starts at
        // PENDING.
        val holder = DispatchHolder(GraphConfig())
        val state = holder.target as AtomicRef
        var outcome: Result<Any?>? = null
        // completion records each outcome that BaseContinuation forwards.
        val frame = StartContinuation(holder, Continuation(EmptyCoroutineContext) { outcome = it })
        // Label 1 without the sign bit. resumeWith sets the bit, and the frame then moves the
        // state to CREATING, clears the bit so that label reads 1 again, and finishes with Unit.
        frame.label = 1
        frame.resumeWith(Result.success(null))
        assertEquals(Result.success(Unit), outcome)
        assertEquals(1, frame.label)
        assertEquals(LifecycleState.CREATING, state.value)
        // Resuming again at label 1 ends in a NullPointerException. It arrives at completion
        // rather than being thrown, because BaseContinuation catches it.
        frame.resumeWith(Result.success(null))
        assertTrue(outcome!!.exceptionOrNull() is NullPointerException)
        val failure = IllegalArgumentException()
        // A failed Result passes through as the outcome, with the same exception.
        frame.resumeWith(Result.failure(failure))
        assertEquals(Result.failure<Any?>(failure), outcome)
        // Label 0 also ends in a NullPointerException handed to completion.
        frame.label = 0
        frame.resumeWith(Result.success(null))
        assertTrue(outcome!!.exceptionOrNull() is NullPointerException)
        // Label 2 takes neither path and ends in the resume-before-invoke error.
        frame.label = 2
        frame.resumeWith(Result.success(null))
        assertEquals("call to 'resume' before 'invoke' with coroutine", outcome!!.exceptionOrNull()!!.message)

        val pending = DispatchHolder(GraphConfig())
        // No completion and no sign bit. Calling resumeCoroutine directly throws the
        // NullPointerException to the caller and leaves the state at PENDING.
        val unmarked = StartContinuation(pending, null).apply { label = 1 }
        assertThrows(NullPointerException::class.java) { pending.resumeCoroutine(unmarked) }
        assertEquals(LifecycleState.PENDING, (pending.target as AtomicRef).value)

        // markCreated moves the CREATING holder to CREATED. On the holder still at PENDING it
        // throws NullPointerException.
        holder.markCreated()
        assertEquals(LifecycleState.CREATED, state.value)
        assertThrows(NullPointerException::class.java) { pending.markCreated() }
    }

    @Test
    fun removesOnlyUnretainedCallbacks() {
        val registry = CallbackRegistry()
        val dropped = CallbackEntry(false)
        val retained = CallbackEntry(true)
        registry.callbacks.addAll(listOf(dropped, retained))
        // removeCallback removes an entry only when its retained flag is false; the retained entry
        // stays in the list.
        val holder = DispatchHolder(0, registry)
        holder.removeCallback(dropped)
        holder.removeCallback(retained)
        assertEquals(listOf(retained), registry.callbacks)
    }
}
