/*
 * Models one upload batch and the collector's reply, and reads that reply with
 * android.util.JsonReader.
 */
package cctmodel

import android.util.JsonReader
import android.util.JsonToken
import java.io.Reader

/** The batch of log requests to upload. */
class BatchedRequest(val logRequests: List<Any?>)

/** The collector's answer: how long to wait before the next upload. */
class LogResponse(val waitMillis: Long) {
    companion object {
        /** Reads {"nextRequestWaitMillis": N}, N a number or a numeric string. */
        @JvmStatic
        fun parse(reader: Reader): LogResponse {
            val json = JsonReader(reader)
            // Stays 0 when the reply has no nextRequestWaitMillis field.
            var waitMillis = 0L
            json.beginObject()
            while (json.hasNext()) {
                // Any other field is skipped whole, nested objects and arrays included. If the
                // wanted field repeats, the last value wins.
                if (json.nextName() != "nextRequestWaitMillis") {
                    json.skipValue()
                } else if (json.peek() == JsonToken.STRING) {
                    // The string must hold a decimal long: "1500" gives 1500, while "1.5" makes
                    // toLong throw NumberFormatException.
                    waitMillis = json.nextString().toLong()
                } else {
                    // nextLong accepts an integral number such as 2000. A fractional number makes
                    // it throw NumberFormatException.
                    waitMillis = json.nextLong()
                }
            }
            json.endObject()
            return LogResponse(waitMillis)
        }
    }
}
