/*
 * Checks the device against fixed lists once, when DeviceQuirks is first used, and keeps each
 * matching quirk in a list and in a map keyed by class.
 */
package quirks

import android.os.Build
import androidx.camera.camera2.compat.quirk.CloseCameraDeviceOnCameraGraphCloseQuirk
import androidx.camera.camera2.compat.quirk.SmallDisplaySizeQuirk
import java.util.Locale

class CameraContext

/** The quirks that apply to this device, loaded once from [Build]. */
object DeviceQuirks {
    @JvmField
    val cached: List<Any> = listOfNotNull(
        SmallDisplaySizeQuirk().takeIf {
            // The model is upper-cased with Locale.US, so any letter case matches and the default
            // locale cannot change the result.
            Build.MODEL.uppercase(Locale.US) in setOf("REDMI NOTE 8", "REDMI NOTE 7", "SM-A207M")
        },
        CloseCameraDeviceOnCameraGraphCloseQuirk().takeIf {
            // Hardware must match exactly, case included.
            Build.HARDWARE in setOf("samsungexynos7570", "samsungexynos7870")
        },
    )

    private val byClass: Map<Class<*>, Any> = cached.associateBy { it.javaClass }

    @JvmStatic
    fun all(): Map<Class<*>, Any> = byClass
}
