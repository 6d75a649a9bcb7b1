/*
 * Holds the shared Unit value and a lazy value that keeps its initializer task.
 */
package runtime

import tasks.LazyInitTask

class UnitHolder private constructor() {
    companion object {
        @JvmField
        val INSTANCE: Unit = Unit
    }
}

/** A value made by its initializer when first needed. */
class LazyValue(val initializer: LazyInitTask)
