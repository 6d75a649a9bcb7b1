/*
 * A fun interface, so a lambda such as Mapper { "$it!" } can stand in for it.
 */
package function

fun interface Mapper {
    fun transform(input: Any?): Any?
}
