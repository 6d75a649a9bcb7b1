/*
 * Sends batches through DispatchHolder.sendRequest with a CctBackend to a local CollectorStub. It
 * checks the JSON body, the headers and the TransportResponse built from each answer: success with
 * a wait, a gzipped answer, a redirect, a server error, a log the client rejects and a refused
 * connection. The second test feeds Robolectric-built NetworkCapabilities to getTransportNames.
 */
package app.core

import android.net.NetworkCapabilities
import android.net.NetworkCapabilities.TRANSPORT_VPN
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import cameracore.TransportResponse
import cct.CctBackend
import cctmodel.BatchedRequest
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import request.HttpRequest
import stubs.CollectorStub

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    private fun send(url: URL, apiKey: String?, vararg logRequests: Any?): TransportResponse =
        DispatchHolder(0, CctBackend(5000)).sendRequest(HttpRequest(url, apiKey, BatchedRequest(logRequests.toList())))

    @Test
    fun uploadsBatchAndReadsCollectorAnswers() {
        CollectorStub().use { collector ->
            collector.wait = "1500"
            // The null-valued key is expected to be left out of the JSON, and the list kept as an
            // array.
            val log = mapOf("source" to "app", "missing" to null, "events" to listOf(1, true))
            assertEquals(TransportResponse(200, null, 1500), send(collector.url, "key", log))
            assertEquals("{\"logRequest\":[{\"source\":\"app\",\"events\":[1,true]}]}", collector.bodies[0])
            val headers = collector.requestHeaders[0]
            assertEquals(
                listOf("gzip", "application/json", "key"),
                listOf("Content-Encoding", "Content-Type", "X-Goog-Api-Key").map { headers.getFirst(it) },
            )

            // A quoted number must still parse to 42, and the client must unzip the gzipped
            // answer.
            collector.wait = "\"42\""
            collector.gzipAnswer = true
            assertEquals(TransportResponse(200, null, 42), send(collector.url, null))
            assertNull(collector.requestHeaders[1].getFirst("X-Goog-Api-Key"))

            collector.gzipAnswer = false
            collector.status = 307
            collector.responseHeaders = mapOf("Location" to "http://127.0.0.1:1/next")
            // A redirect yields the Location URL and a wait of 0.
            assertEquals(TransportResponse(307, URL("http://127.0.0.1:1/next"), 0), send(collector.url, null))
            collector.status = 503
            assertEquals(TransportResponse(503, null, 0), send(collector.url, null))
            // The stub still answers 503, so this 400 for a bare Any() log can only come from the
            // client side.
            assertEquals(TransportResponse(400, null, 0), send(collector.url, null, Any()))
        }
        val stopped = CollectorStub()
        val url = stopped.url
        stopped.close()
        // The stopped server's port no longer accepts connections, and the failure is expected to
        // map to 500.
        assertEquals(TransportResponse(500, null, 0), send(url, null))
    }

    @Test
    fun labelsTransports() {
        fun network(internet: Boolean, vararg transports: Int): NetworkCapabilities =
            ShadowNetworkCapabilities.newInstance().also { capabilities ->
                transports.forEach { shadowOf(capabilities).addTransportType(it) }
                if (internet) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
        assertEquals(listOf("none"), DispatchHolder.getTransportNames(null))
        // Without NET_CAPABILITY_INTERNET, even a wifi transport is expected to give "none".
        assertEquals(listOf("none"), DispatchHolder.getTransportNames(network(false, TRANSPORT_WIFI)))
        assertEquals(listOf("wifi", "vpn"), DispatchHolder.getTransportNames(network(true, TRANSPORT_WIFI, TRANSPORT_VPN)))
        // Internet with no transport gives "other".
        assertEquals(listOf("other"), DispatchHolder.getTransportNames(network(true)))
    }
}
