/*
 * Runs DispatchHolder.accept against a TelemetryServiceStub reached through ServiceProxy and
 * ServiceClient, so the Payload travels through a real Parcel. The stub records the transaction
 * code, the flags and the decoded Payload for the asserts. Setting the stub's failure then checks
 * that a remote error escapes accept and leaves the completion unfinished.
 */
package app.core

import android.os.IBinder
import android.os.RemoteException
import gmsclient.ServiceClient
import gmsclient.ServiceProxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.TelemetryServiceStub
import taskapi.TaskCompletion
import telemetry.Payload

@RunWith(RobolectricTestRunner::class)
class TelemetryTest {
    @Test
    fun sendsPayloadOneWayThenCompletes() {
        // Proxy and stub share this token, so enforceInterface in the stub passes.
        val descriptor = "telemetry.ITelemetryService"
        val service = TelemetryServiceStub(descriptor)
        val client = ServiceClient(ServiceProxy(service, descriptor))
        val holder = DispatchHolder(0, Payload(3, listOf("connect", "send")))
        val completion = TaskCompletion()
        holder.accept(client, completion)
        // Code 1 with FLAG_ONEWAY means the call is expected not to wait for a reply.
        assertEquals(listOf(1, IBinder.FLAG_ONEWAY), listOf(service.code, service.flags))
        assertEquals(3, service.received!!.apiVersion)
        assertEquals(listOf("connect", "send"), service.received!!.methods)
        assertTrue(completion.isDone)
        assertNull(completion.get())

        service.failure = RemoteException("service gone")
        val unset = TaskCompletion()
        assertThrows(RemoteException::class.java) { holder.accept(client, unset) }
        assertFalse(unset.isDone)
    }
}
