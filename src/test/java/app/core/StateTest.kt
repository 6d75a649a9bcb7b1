/*
 * Checks the ordering rules of the state in a DispatchHolder. updateState is expected to keep the
 * current state unless a DataState has a larger second argument, and a FinalState, once set, stays
 * in place against any later DataState. The second test expects forwardFlow to hand the current
 * state to the collector lambda.
 */
package app.core

import datastore.DataState
import datastore.FinalState
import datastore.States
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StateTest {
    @Test
    fun keepsNewerStatesUntilFinal() {
        val holder = DispatchHolder(11)
        assertSame(States.UNINITIALIZED, holder.getCurrentState())
        val first = DataState("a", 2)
        holder.updateState(first)
        assertSame(first, holder.getCurrentState())
        // 1 is below the current 2, so this update is expected to be dropped.
        holder.updateState(DataState("older", 1))
        assertSame(first, holder.getCurrentState())
        val newer = DataState("b", 3)
        holder.updateState(newer)
        assertSame(newer, holder.getCurrentState())
        val final = FinalState(IOException())
        holder.updateState(final)
        assertSame(final, holder.getCurrentState())
        // Even 4, above the last accepted 3, must not replace the FinalState.
        holder.updateState(DataState("late", 4))
        assertSame(final, holder.getCurrentState())
    }

    @Test
    fun collectsCurrentStateThroughHolder() {
        val holder = DispatchHolder(11)
        val state = DataState("a", 1)
        holder.updateState(state)
        val seen = ArrayList<Any?>()
        // The empty Continuation ignores the result, and the list is read right after, so the
        // value must arrive during this call.
        holder.forwardFlow({ value, _ -> seen.add(value) }, Continuation(EmptyCoroutineContext) {})
        assertEquals(listOf(state), seen)
    }
}
