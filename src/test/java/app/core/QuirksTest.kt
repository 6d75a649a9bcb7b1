/*
 * Checks that DeviceQuirks picks up both quirks for a device whose model and hardware are set
 * through ShadowBuild, reading each quirk through holders of kinds 8 and 99.
 */
package app.core

import androidx.camera.camera2.compat.quirk.CloseCameraDeviceOnCameraGraphCloseQuirk
import androidx.camera.camera2.compat.quirk.SmallDisplaySizeQuirk
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/** The only test that touches DeviceQuirks, which loads once: it sets the device first. */
@RunWith(RobolectricTestRunner::class)
class QuirksTest {
    @Test
    fun holdsQuirksOfThisDevice() {
        // Mixed case still matches, because DeviceQuirks upper-cases the model before comparing.
        ShadowBuild.setModel("Redmi Note 8")
        ShadowBuild.setHardware("samsungexynos7870")
        assertTrue(DispatchHolder(8).target is SmallDisplaySizeQuirk)
        assertTrue(DispatchHolder(99).target is CloseCameraDeviceOnCameraGraphCloseQuirk)
    }
}
