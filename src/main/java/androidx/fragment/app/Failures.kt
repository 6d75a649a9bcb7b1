package androidx.fragment.app

object u0_2 {
    @JvmStatic
    fun r(message: String): Nothing = throw IllegalStateException(message)

    /** The failed exhaustive when. */
    @JvmStatic
    fun q(): Nothing = throw NoWhenBranchMatchedException()
}

/** The unchecked exception that carries an [InterruptedException]. */
class h0_2(cause: InterruptedException) : RuntimeException(cause)
