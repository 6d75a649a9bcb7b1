/*
 * Holds a connected service's binder and descriptor, and the client built around them.
 */
package gmsclient

import android.os.IBinder

/** A connected service: its interface descriptor and its binder. */
class ServiceProxy(val remote: IBinder, val descriptor: String)

class ServiceClient(val service: ServiceProxy)
