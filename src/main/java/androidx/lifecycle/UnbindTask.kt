/*
 * Runs one task chosen by kind: kind 21 empties the bound list of its ProcessCameraHolder target,
 * and any other kind does nothing.
 */
package androidx.lifecycle

import cameraprovider.ProcessCameraHolder

/** Kind 21 on a [ProcessCameraHolder]: unbinds all that is bound to it. */
class UnbindTask(private val kind: Int, private val target: Any?) : Runnable {
    override fun run() {
        when (kind) {
            21 -> (target as ProcessCameraHolder).bound.clear()
        }
    }
}
