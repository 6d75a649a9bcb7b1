package parcels

import android.os.Parcel
import android.os.Parcelable

/**
 * Writes a nullable Parcelable after a presence flag, so the reader checks that int before reading
 * any fields. The fields are written with flags 0.
 */
object ParcelWriter {
    /** Writes 1 and the parcelable's fields, or 0 for null. */
    @JvmStatic
    fun writeParcelable(parcel: Parcel, parcelable: Parcelable?) {
        if (parcelable == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcelable.writeToParcel(parcel, 0)
        }
    }
}
