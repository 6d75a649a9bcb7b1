package encoding

/** Thrown for a value that no encoder knows. */
class EncoderException(message: String) : RuntimeException(message)
