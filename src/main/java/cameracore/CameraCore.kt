/*
 * Plain camera-core types: a config and its reader, a listener entry tagged with the object that
 * owns it, and an upload response.
 */
package cameracore

import java.net.URL

class Config

interface ReadableConfig {
    fun getCameraInfo(): Config
}

class ListenerEntry(val owner: Any)

/** An upload's outcome: the status code, the redirect or null, and the wait in ms before the next one. */
data class TransportResponse(val code: Int, val redirect: URL?, val waitMillis: Long)
