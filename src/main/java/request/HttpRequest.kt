/*
 * Holds an upload's target URL, an optional API key, and the batch sent as the body.
 */
package request

import cctmodel.BatchedRequest
import java.net.URL

class HttpRequest(val url: URL, val apiKey: String?, val body: BatchedRequest)
