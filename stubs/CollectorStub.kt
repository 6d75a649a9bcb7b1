// Stand-in for the log collector that the upload job posts to, which can't be had here: the JDK's
// HttpServer on 127.0.0.1 at a free port. It unzips and keeps each body with its headers, and answers
// with the status, headers and wait that its caller sets.
package stubs

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

class CollectorStub : AutoCloseable {
    val bodies = ArrayList<String>()
    val requestHeaders = ArrayList<Headers>()
    var status = 200
    var responseHeaders = mapOf<String, String>()

    /** The JSON value of nextRequestWaitMillis in a 200 answer: a number or a quoted numeric string. */
    var wait = "0"
    var gzipAnswer = false
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: URL
        get() = URL("http://127.0.0.1:${server.address.port}/log")

    init {
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.let {
                if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip") GZIPInputStream(it) else it
            }
            synchronized(this) {
                bodies.add(body.readBytes().decodeToString())
                requestHeaders.add(exchange.requestHeaders)
            }
            responseHeaders.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            var answer = if (status == 200) "{\"nextRequestWaitMillis\": $wait}".toByteArray() else ByteArray(0)
            if (gzipAnswer) {
                exchange.responseHeaders.add("Content-Encoding", "gzip")
                answer = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(answer) } }.toByteArray()
            }
            exchange.sendResponseHeaders(status, if (answer.isEmpty()) -1 else answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
    }

    override fun close() {
        server.stop(0)
    }
}
