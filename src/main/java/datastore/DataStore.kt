/*
 * Models the states of a data store, ordered by version: uninitialized at -1, then data at its own
 * version, then final at Int.MAX_VALUE. Also declares the delegate that a flow collects through
 * and whose context it uses.
 */
package datastore

import coroutines.ContinuationRef
import flow.FlowContext
import lambdas.SuspendBlock

abstract class State(val version: Int)

class UninitializedState : State(-1)

class DataState(val value: Any?, version: Int) : State(version)

/** The last state: its version is the largest, so that it replaces data. */
class FinalState(val cause: Throwable) : State(Int.MAX_VALUE)

object States {
    @JvmField
    val UNINITIALIZED = UninitializedState()
}

interface FlowDelegate {
    fun forwardFlow(collector: SuspendBlock, continuation: ContinuationRef): Any?

    fun getFlowContext(): FlowContext
}
