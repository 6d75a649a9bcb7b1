/*
 * A singleton: the private constructor leaves INSTANCE as the only instance.
 */
package defaults

class SharedDefault private constructor() {
    companion object {
        @JvmField
        val INSTANCE = SharedDefault()
    }
}
