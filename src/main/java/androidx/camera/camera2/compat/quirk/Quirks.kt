package androidx.camera.camera2.compat.quirk

/** On devices that report too small a display size. */
class SmallDisplaySizeQuirk

/** On devices whose camera device is to be closed when its camera graph closes. */
class CloseCameraDeviceOnCameraGraphCloseQuirk
