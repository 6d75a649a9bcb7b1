/*
 * Checks DispatchHolder in its future roles. As a resolver it stores a completer once. As a
 * callback it completes that completer with a value or an exception. It also maps a value into a
 * completed future, delegates get to a provider that can be set only once, and appends only
 * non-null contributions to a list.
 */
package app.core

import concurrent.Completer
import function.Mapper
import future.PendingResult
import java.io.IOException
import java.util.concurrent.ExecutionException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import providers.InstanceProvider
import util.FutureAdapter

@RunWith(RobolectricTestRunner::class)
class FuturesTest {
    @Test
    fun completesFutureThroughAttachedCompleter() {
        // With a ListFuture target the holder acts as a Resolver: getFuture hands it the
        // completer, which lands in the ListFuture's completer field.
        val resolver = DispatchHolder(0, ListFuture())
        val future = FutureAdapter.getFuture(resolver)
        val completer = (resolver.target as ListFuture).completer!!
        // A second attach on the same ListFuture throws, because its completer may be set only
        // once.
        val again = assertThrows(IllegalStateException::class.java) {
            resolver.attachCompleter(Completer(PendingResult()))
        }
        assertEquals("The result can only set once!", again.message)
        // Kind 1 with a Completer target makes the holder a ResultCallback: onComplete sets the
        // value, and onFailure sets the exception.
        DispatchHolder(1, completer).onComplete("done")
        assertEquals("done", future.get())

        val failing = DispatchHolder(0, ListFuture())
        val failed = FutureAdapter.getFuture(failing)
        val cause = IOException()
        DispatchHolder(1, (failing.target as ListFuture).completer).onFailure(cause)
        // get wraps the failure in an ExecutionException whose cause is the original IOException.
        assertSame(cause, assertThrows(ExecutionException::class.java) { failed.get() }.cause)

        val tagged = DispatchHolder(0, ListFuture())
        // The tag from attachCompleter embeds the holder's own toString.
        assertEquals("ListFuture[$tagged]", tagged.attachCompleter(completer))
    }

    @Test
    fun mapsValueIntoCompletedFuture() {
        // With a Mapper target, apply maps the input and returns a future that is already
        // complete, so getNow sees "a!".
        assertEquals("a!", DispatchHolder(0, Mapper { "$it!" }).apply("a").getNow(null))
    }

    @Test
    fun providesFromDelegateSetOnce() {
        val holder = DispatchHolder(0, null)
        // get throws IllegalStateException before any delegate is set.
        assertThrows(IllegalStateException::class.java) { holder.get() }
        DispatchHolder.setDelegate(holder, object : InstanceProvider {
            override fun get() = "first"
        })
        // A second setDelegate throws, and the first delegate stays in place.
        assertThrows(IllegalStateException::class.java) {
            DispatchHolder.setDelegate(holder, DispatchHolder(0, null))
        }
        assertEquals("first", holder.get())
    }

    @Test
    fun addsOnlyNonNullContributions() {
        // Kind 24 builds an empty list target. addContribution appends non-null values and throws
        // NullPointerException on null without adding it.
        val holder = DispatchHolder(24)
        holder.addContribution("a")
        assertThrows(NullPointerException::class.java) { holder.addContribution(null) }
        assertEquals(listOf("a"), holder.target)
    }
}
