/*
 * Compares two values with Kotlin ==, so null equals only null and otherwise equals decides.
 */
package checks

object Equality {
    @JvmStatic
    fun areEqual(a: Any?, b: Any?): Boolean = a == b
}
