/*
 * A fun interface, so a lambda that takes a value and a continuation can serve as a collector.
 */
package lambdas

import coroutines.ContinuationRef

/** A flow's collector, called with each value and the continuation. */
fun interface SuspendBlock {
    fun invoke(value: Any?, continuation: ContinuationRef): Any?
}
