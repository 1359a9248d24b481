package app.feature.data.camera

/** The camera screens' repository; it holds nothing yet. */
class CameraRepository
