/*
 * Sets up the JSON encoding that the collector backend uses for an upload batch.
 */
package cct

import app.core.DispatchHolder
import cctmodel.BatchedRequest
import encoding.EncoderException
import json.JsonEncoderConfig

/** The collector's backend: its read timeout in ms and the JSON encoder of a [BatchedRequest]. */
class CctBackend(val readTimeout: Int) {
    /**
     * Under this config a BatchedRequest becomes an object with a single logRequest field holding
     * its list. Any other class with no registered encoder makes the fallback throw
     * EncoderException. The final true skips fields whose value is null.
     */
    val jsonEncoder = DispatchHolder(
        0,
        JsonEncoderConfig(
            mapOf(BatchedRequest::class.java to { batch -> mapOf("logRequest" to (batch as BatchedRequest).logRequests) }),
            emptyMap(),
            { value -> throw EncoderException("Couldn't find encoder for type " + value.javaClass.name) },
            true,
        ),
    )
}
