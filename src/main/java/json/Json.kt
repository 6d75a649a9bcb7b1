/*
 * Encodes values as JSON with android.util.JsonWriter. JsonWriterContext.add writes strings,
 * booleans, numbers, collections and maps directly, and recurses into collection elements and map
 * values. Any other class goes to the encoders in a JsonEncoderConfig. An object encoder turns a
 * value into a map of field names, written as a JSON object. A value encoder turns it into another
 * value, written in its place. Call finish after the last add so the buffered output is flushed to
 * writer.
 */
package json

import android.util.JsonWriter
import java.io.Writer

/** Writes an object's fields, by name. */
typealias ObjectEncoder = (Any) -> Map<String, Any?>

class JsonEncoderConfig(
    val objectEncoders: Map<Class<*>, ObjectEncoder>,
    val valueEncoders: Map<Class<*>, (Any) -> Any?>,
    val fallbackEncoder: (Any) -> Unit,
    val ignoreNullValues: Boolean,
)

/** Writes values as JSON to [writer]: strings, numbers, booleans, collections and maps as they are, other classes through the encoders. */
class JsonWriterContext(
    val writer: Writer,
    private val objectEncoders: Map<Class<*>, ObjectEncoder>,
    private val valueEncoders: Map<Class<*>, (Any) -> Any?>,
    private val fallbackEncoder: (Any) -> Unit,
    private val ignoreNullValues: Boolean,
) {
    private val json = JsonWriter(writer)

    fun add(value: Any?): JsonWriterContext {
        when (value) {
            // A top-level or array null is always written; ignoreNullValues only affects fields.
            null -> json.nullValue()
            is String -> json.value(value)
            is Boolean -> json.value(value)
            is Number -> json.value(value)
            is Collection<*> -> {
                json.beginArray()
                value.forEach { add(it) }
                json.endArray()
            }
            is Map<*, *> -> addFields(value)
            else -> {
                // Lookup is by exact runtime class, so a subclass of a registered class matches
                // neither map.
                val objectEncoder = objectEncoders[value.javaClass]
                val valueEncoder = valueEncoders[value.javaClass]
                // An object encoder wins over a value encoder for the same class. With neither,
                // fallbackEncoder receives the value, and CctBackend's fallback throws.
                when {
                    objectEncoder != null -> addFields(objectEncoder(value))
                    // The result goes back through add, so a value encoder may return a string, a
                    // map, a list or another registered class.
                    valueEncoder != null -> add(valueEncoder(value))
                    else -> fallbackEncoder(value)
                }
            }
        }
        return this
    }

    private fun addFields(fields: Map<*, *>) {
        json.beginObject()
        for ((name, field) in fields) {
            // With ignoreNullValues, a null field loses its name as well: {a=1, b=null} writes
            // {"a":1}, and without it writes {"a":1,"b":null}. Keys are written with toString.
            if (field != null || !ignoreNullValues) {
                json.name(name.toString())
                add(field)
            }
        }
        json.endObject()
    }

    fun finish() {
        json.flush()
    }
}
