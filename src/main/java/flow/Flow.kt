/*
 * Backs a state flow with a single AtomicRef. Reads turn the null sentinel back into null.
 * Collecting calls the collector once with the current value and returns its result, and the flow
 * has no context of its own.
 */
package flow

import coroutines.ContinuationRef
import datastore.FlowDelegate
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import lambdas.SuspendBlock
import symbols.NullSymbols
import util.Atomics

typealias FlowContext = CoroutineContext

/** A state flow's value, stored with null as [NullSymbols.NULL]. */
class MutableState(initial: Any?) : FlowDelegate {
    /**
     * initial null becomes the sentinel, so create(null).getValue() returns null.
     */
    private val value = Atomics.atomic(initial ?: NullSymbols.NULL)

    fun getValue(): Any? = value.value.takeIf { it !== NullSymbols.NULL }

    /**
     * Works on the raw stored values and compares them by identity. To match a null state, pass
     * NullSymbols.NULL as expect, not null.
     */
    fun compareAndSet(expect: Any?, update: Any?): Boolean = value.compareAndSet(expect, update)

    /** Collecting hands the current value to the collector. */
    override fun forwardFlow(collector: SuspendBlock, continuation: ContinuationRef): Any? =
        collector.invoke(getValue(), continuation)

    override fun getFlowContext(): FlowContext = EmptyCoroutineContext
}

object StateFlows {
    @JvmStatic
    fun create(initial: Any?): MutableState = MutableState(initial)
}
