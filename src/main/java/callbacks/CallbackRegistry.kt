/*
 * Keeps callback entries in one mutable list that other code reads and edits directly.
 */
package callbacks

import camera2.CallbackEntry

class CallbackRegistry {
    val callbacks = ArrayList<CallbackEntry>()
}
