/*
 * Holds one volatile reference that is swapped atomically through a shared field updater, which
 * compares by identity. The updater looks up the field by the name "value", so the field and that
 * string must stay in step or class initialization fails.
 */
package atomic

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class AtomicRef(initial: Any?) {
    @Volatile
    @JvmField
    var value: Any? = initial

    fun compareAndSet(expect: Any?, update: Any?): Boolean = valueUpdater.compareAndSet(this, expect, update)

    companion object {
        @JvmField
        val valueUpdater: AtomicReferenceFieldUpdater<AtomicRef, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(AtomicRef::class.java, Any::class.java, "value")
    }
}
