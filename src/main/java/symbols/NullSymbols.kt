/*
 * A single unique object used as a sentinel and compared by identity, so no other value can equal
 * it.
 */
package symbols

object NullSymbols {
    /** What a state flow stores in place of null. */
    @JvmField
    val NULL = Any()
}
