/*
 * Robolectric shadows make a camera out of software. FakeCaptureSession turns each capture request
 * into started and completed callbacks on the caller's executor. A still capture also calls
 * FakeSensor.expose, which queues a generated JPEG for every JPEG ImageReader the request targets
 * and signals that reader. FakeSurfaceImage then takes the oldest queued JPEG for its reader and
 * reports it as its timestamp and single plane. FakeSensor is one shared object, so its frame
 * counter, clock thread and queues are common to all sessions.
 */
package standin

import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.exifinterface.media.ExifInterface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.TotalCaptureResultBuilder
import org.robolectric.util.ReflectionHelpers
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

// Stand-in for the camera hardware (no device here; CameraX itself is served): Robolectric shadows of a
// capture session, its images and the preview's surface. The sensor takes its picture from the image
// file that the system property "camera.picture" names, else it shows a plain generated frame.

/** The sensor: "exposes" a JPEG into every JPEG ImageReader a request targets. */
object FakeSensor {
    private val pending = HashMap<ImageReader, ArrayDeque<Pair<Long, ByteArray>>>()
    var frames = 0L
    /**
     * One daemon thread drives every repeating request of every session, so repeating frames from
     * different sessions are delivered one after another.
     */
    val clock: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "fake-sensor").apply { isDaemon = true } }

    /** A real JPEG (javax.imageio on the host JVM); like a HAL, it records CaptureRequest.JPEG_ORIENTATION in EXIF. */
    fun jpeg(w: Int, h: Int, rotation: Int): ByteArray {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val scene = System.getProperty("camera.picture")?.let { ImageIO.read(File(it)) }
        img.createGraphics().apply {
            if (scene != null) drawImage(scene, 0, 0, w, h, null)
            else { color = Color.BLUE; fillRect(0, 0, w, h); color = Color.YELLOW; fillOval(w / 4, h / 4, w / 2, h / 2) }
            dispose()
        }
        val file = File.createTempFile("fake-sensor", ".jpg")
        try {
            ImageIO.write(img, "jpg", file)
            ExifInterface(file).apply { // JFIF from ImageIO reads as ORIENTATION_UNDEFINED, which rotate() keeps
                setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL.toString())
                rotate(rotation); saveAttributes()
            }
            return file.readBytes()
        } finally { file.delete() }
    }

    /** Robolectric's ImageReader surface is ShadowImageReader.FakeSurface (an inner class of the reader's shadow). */
    private fun readerOf(s: Surface): ImageReader? =
        if (s.javaClass.name.endsWith("ShadowImageReader\$FakeSurface"))
            ReflectionHelpers.getField<ImageReader>(ReflectionHelpers.getField<Any>(s, "this\$0"), "imageReader") else null

    fun expose(request: CaptureRequest, timestamp: Long) {
        for (target in request.targets) {
            val reader = readerOf(target) ?: continue
            if (reader.imageFormat != ImageFormat.JPEG) continue
            synchronized(pending) { pending.getOrPut(reader) { ArrayDeque() }.add(timestamp to jpeg(reader.width, reader.height, request.get(CaptureRequest.JPEG_ORIENTATION) ?: 0)) }
            target.unlockCanvasAndPost(null) // FakeSurface: counts a buffer and fires OnImageAvailableListener
        }
    }

    fun take(reader: ImageReader): Pair<Long, ByteArray>? = synchronized(pending) { pending[reader]?.poll() }
}

/** Capture session: a repeating request yields a result every 33 ms; a still capture yields result + JPEG buffer. */
@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
class FakeCaptureSession : ShadowCameraCaptureSessionImpl() {
    @field:RealObject lateinit var session: CameraCaptureSession
    private var repeating: ScheduledFuture<*>? = null

    private fun frame(request: CaptureRequest, executor: Executor, cb: CameraCaptureSession.CaptureCallback, still: Boolean) {
        val ts = System.nanoTime()
        val n = FakeSensor.frames++
        executor.execute {
            cb.onCaptureStarted(session, request, ts, n)
            if (still) FakeSensor.expose(request, ts)
            val result = TotalCaptureResultBuilder.newBuilder().set(CaptureResult.SENSOR_TIMESTAMP, ts)
                .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) // 3A converged:
                .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)    // no 1 s wait in
                .set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED)  // Camera2CapturePipeline
                .build()
            ReflectionHelpers.setField(CaptureResult::class.java, result, "mRequest", request) // CameraX reads result.request.tag
            cb.onCaptureCompleted(session, request, result)
        }
    }

    @Implementation
    override fun setSingleRepeatingRequest(request: CaptureRequest, executor: Executor, cb: CameraCaptureSession.CaptureCallback): Int {
        repeating?.cancel(false)
        repeating = FakeSensor.clock.scheduleAtFixedRate({ frame(request, executor, cb, false) }, 0, 33, TimeUnit.MILLISECONDS)
        // Always 1 here, unlike camera2, which returns a new capture sequence id for each
        // submission; captureBurstRequests and captureSingleRequest return 1 in the same way.
        return 1
    }

    @Implementation
    protected fun stopRepeating() { repeating?.cancel(false) }

    @Implementation
    override fun close() { repeating?.cancel(false); super.close() }

    @Implementation
    protected fun captureBurstRequests(requests: List<CaptureRequest>, executor: Executor, cb: CameraCaptureSession.CaptureCallback): Int {
        requests.forEach { frame(it, executor, cb, true) }
        return 1
    }

    @Implementation
    override fun captureSingleRequest(request: CaptureRequest, executor: Executor, cb: CameraCaptureSession.CaptureCallback): Int {
        frame(request, executor, cb, true)
        return 1
    }
}

/** The acquired Image: its timestamp and a single plane holding the JPEG bytes. */
@Implements(className = "android.media.ImageReader\$SurfaceImage")
class FakeSurfaceImage : ShadowImageReader.ShadowSurfaceImage() {
    @field:RealObject lateinit var image: Image
    private val frame by lazy { FakeSensor.take(ReflectionHelpers.callInstanceMethod<ImageReader>(image, "getReader")) }

    @Implementation
    protected fun getTimestamp(): Long = frame?.first ?: 0L

    @Implementation
    protected fun getPlanes(): Array<Image.Plane> {
        val bytes = frame?.second ?: ByteArray(0)
        return arrayOf(object : Image.Plane() {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
        })
    }
}

/** PreviewView's SurfaceView: the "display" creates a surface of whatever size is requested (setFixedSize). */
@Implements(SurfaceView::class)
class FakeDisplaySurfaceView : ShadowSurfaceView() {
    private val holder = object : ShadowSurfaceView.FakeSurfaceHolder() {
        private val sink by lazy { ImageReader.newInstance(1, 1, ImageFormat.YUV_420_888, 2).surface }
        override fun getSurface(): Surface = sink
        override fun setFixedSize(width: Int, height: Int) {
            Handler(Looper.getMainLooper()).post { emitSurfaceChanged(PixelFormat.RGBA_8888, width, height) }
        }
    }

    @Implementation
    override fun getHolder(): SurfaceHolder = holder
    override fun getFakeSurfaceHolder(): ShadowSurfaceView.FakeSurfaceHolder = holder
}
