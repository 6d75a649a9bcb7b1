// Stand-in for the remote telemetry service, which can't be had here: a local Binder that checks the
// interface token, reads the payload back from the parcel and keeps what it received. When [failure]
// is set, it throws that instead.
package stubs

import android.os.Binder
import android.os.Parcel
import telemetry.Payload

class TelemetryServiceStub(private val descriptor: String) : Binder() {
    var code = 0
    var flags = 0
    var received: Payload? = null
    var failure: Exception? = null

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        failure?.let { throw it }
        data.enforceInterface(descriptor)
        this.code = code
        this.flags = flags
        received = if (data.readInt() == 1) Payload.CREATOR.createFromParcel(data) else null
        return true
    }
}
