/*
 * Passes each value and its continuation straight to the wrapped collector and returns whatever
 * the collector returns.
 */
package collect

import coroutines.ContinuationRef
import lambdas.SuspendBlock

/** Hands each value on to [collector]. */
class CollectorWrapper(private val collector: SuspendBlock, completion: Any?, label: Int) : SuspendBlock {
    override fun invoke(value: Any?, continuation: ContinuationRef): Any? = collector.invoke(value, continuation)
}
