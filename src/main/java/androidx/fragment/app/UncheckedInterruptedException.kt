package androidx.fragment.app

/** The unchecked exception that carries an [InterruptedException]. */
class UncheckedInterruptedException(cause: InterruptedException) : RuntimeException(cause)
