/*
 * A Parcelable telemetry record. writeToParcel writes the API version and then the method list,
 * and CREATOR reads them back in that order.
 */
package telemetry

import android.os.Parcel
import android.os.Parcelable

/** A telemetry record: the API version and the methods it logs. */
class Payload(val apiVersion: Int, val methods: List<String>) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(apiVersion)
        dest.writeStringList(methods)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Payload> {
            // The !! holds for parcels written here, because methods is never null and
            // writeStringList therefore writes a real list.
            override fun createFromParcel(source: Parcel) = Payload(source.readInt(), source.createStringArrayList()!!)

            override fun newArray(size: Int) = arrayOfNulls<Payload>(size)
        }
    }
}
