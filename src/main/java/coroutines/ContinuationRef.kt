/*
 * Names Continuation<Any?>, the untyped continuation that flow collectors receive.
 */
package coroutines

import kotlin.coroutines.Continuation

typealias ContinuationRef = Continuation<Any?>
