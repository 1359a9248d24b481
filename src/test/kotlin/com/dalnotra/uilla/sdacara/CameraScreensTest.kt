/*
 * Exercises the camera screens against a CameraX back camera whose sensor yields a solid red 64x48
 * PNG, with the capture session, surface image and display surface view replaced by the shadow
 * classes named in Config. setUp writes that picture, registers the camera, grants CAMERA and
 * installs an empty media store. tearDown shuts the process-wide camera provider down so that the
 * next test binds again. Each test waits for the activity's imageCapture field before pressing a
 * shutter, then checks result codes, started intents, toasts and media rows.
 */
package com.dalnotra.uilla.sdacara

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.dalnotra.uilla.ocr.ComicCameraActivity
import com.dalnotra.uilla.ocr.PhotoPreviewActivity
import com.data.model.Photo
import com.qs.camera.shaoguang.FakeMediaStore
import com.qs.camera.shaoguang.R
import com.qs.camera.shaoguang.addCamera
import com.qs.camera.shaoguang.shutdownCamera
import com.qs.camera.shaoguang.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import standin.FakeCaptureSession
import standin.FakeDisplaySurfaceView
import standin.FakeSurfaceImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FakeCaptureSession::class, FakeSurfaceImage::class, FakeDisplaySurfaceView::class])
class CameraScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var media: FakeMediaStore

    @Before
    fun setUp() {
        val picture = File(app.cacheDir, "scene.png")
        // A 64x48 image filled red, written as PNG with java.awt's ImageIO; addCamera hands its
        // path to the camera.
        ImageIO.write(java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().apply { color = java.awt.Color.RED; fillRect(0, 0, 64, 48) }
        }, "png", picture)
        addCamera(picture)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Installed before each test, so pictures the screens save land in media.rows, counted
        // from zero.
        media = FakeMediaStore.install()
    }

    @After
    fun tearDown() = shutdownCamera()

    /**
     * Use cases bind asynchronously, so the private imageCapture field is polled by reflection
     * until it is set before the shutter is clicked. The receiver is returned so the call can be
     * chained after building a screen.
     */
    private fun <T : Activity> T.shoot(button: Int): T {
        waitUntil { ReflectionHelpers.getField<Any?>(this, "imageCapture") != null }
        findViewById<View>(button).performClick()
        return this
    }

    /**
     * setClass keeps the extras the test put on the intent and points the intent at
     * ComicCameraActivity.
     */
    private fun comic(intent: Intent) = Robolectric.buildActivity(ComicCameraActivity::class.java, intent.setClass(app, ComicCameraActivity::class.java)).setup().get()

    @Test
    fun thePickersTakeReturnsThePicturesPath() {
        // With isTake the comic camera acts as a picker: after one shot it finishes with RESULT_OK
        // and the file path in imageUri.
        val camera = comic(Intent().putExtra("isTake", true)).shoot(R.id.take_photo_button)
        waitUntil { camera.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(camera).resultCode)
        val shot = ImageIO.read(File(shadowOf(camera).resultIntent.getStringExtra("imageUri")!!))
        val rgb = shot.getRGB(shot.width / 2, shot.height / 2)
        // The centre pixel must be strongly red, with red above 200 and green below 60, which
        // shows the saved file is the sensor's red picture.
        assertTrue((rgb shr 16 and 255) > 200 && (rgb shr 8 and 255) < 60)
    }

    @Test
    fun textExtractionPagesGoToThePreviewAndARetakeReturns601() {
        val camera = comic(Intent().putExtra("contentType", 2)).shoot(R.id.take_photo_button)
        // In text-extraction mode each shot raises the count on the done button; waiting for the
        // label lets one capture finish before the next shutter click.
        waitUntil { camera.findViewById<android.widget.TextView>(R.id.tv_done).text == "完成(1)" }
        camera.findViewById<View>(R.id.take_photo_button).performClick()
        waitUntil { camera.findViewById<android.widget.TextView>(R.id.tv_done).text == "完成(2)" }
        // Done opens the preview screen with both pages and the same contentType 2.
        camera.findViewById<View>(R.id.tv_done).performClick()
        val preview = shadowOf(camera).nextStartedActivity
        assertEquals(PhotoPreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(2, preview.getIntExtra("contentType", 0))
        assertEquals(2, preview.getParcelableExtra<Photo>("photos")!!.paths!!.size)

        // isagin 1 with isSelectorqNumber 1 asks for a single page: after one shot the camera
        // finishes with code 601 and one path instead of opening the preview.
        val retake = comic(Intent().putExtra("isagin", 1).putExtra("isSelectorqNumber", 1).putExtra("contentType", 2)).shoot(R.id.take_photo_button)
        waitUntil { retake.isFinishing }
        assertEquals(601, shadowOf(retake).resultCode)
        assertEquals(1, shadowOf(retake).resultIntent.getParcelableExtra<Photo>("photos")!!.paths!!.size)
    }

    @Test
    fun theHomeCameraSavesAtOnceAndAfterATimersCountdown() {
        // A shot from the home camera is saved to the album at once, shown by the toast and a
        // single media row.
        val camera = Robolectric.buildActivity(HomeCameraActivity::class.java).setup().get().shoot(R.id.home_camera_image_take_picture)
        waitUntil { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        assertEquals(1, media.rows.size)

        // The left control sets the timer, so the next shutter click starts a countdown: cancel is
        // shown and the shutter hidden.
        camera.findViewById<View>(R.id.home_camera_left_all).performClick()
        camera.findViewById<View>(R.id.home_camera_image_take_picture).performClick()
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.home_camera_image_cancel).visibility)
        assertEquals(View.GONE, camera.findViewById<View>(R.id.home_camera_image_take_picture).visibility)
        // After two seconds of looper time nothing is saved yet; after two more the capture fires,
        // and waitUntil covers the save finishing in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, media.rows.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitUntil { media.rows.size == 2 }
        // One more second of looper time lets the screen show the shutter again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.home_camera_image_take_picture).visibility)

        // A countdown cancelled straight away saves nothing, even after five seconds of looper
        // time and half a second of real time, and the cancel button is hidden again.
        camera.findViewById<View>(R.id.home_camera_image_take_picture).performClick()
        camera.findViewById<View>(R.id.home_camera_image_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, media.rows.size)
        assertEquals(View.GONE, camera.findViewById<View>(R.id.home_camera_image_cancel).visibility)
    }

    @Test
    fun theDateLabelStaysInsideThePreviewAndTheFrameFollowsTheProportion() {
        val camera = Robolectric.buildActivity(HomeCameraActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val label = camera.findViewById<View>(R.id.home_camera_watermark)
        val preview = camera.findViewById<View>(R.id.home_camera_previewView)
        // Sends a down at 0,0 and then a move to x,y, so the label is asked to move by the whole
        // offset.
        fun drag(x: Float, y: Float) {
            val t = android.os.SystemClock.uptimeMillis()
            label.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            label.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x, y, 0))
        }
        val params = label.layoutParams as android.view.ViewGroup.MarginLayoutParams
        // A drag far past the bottom-right corner clamps the margins to the preview size minus the
        // label size, so the label sits flush in that corner, and photoSaver's left and top follow
        // the same margins.
        drag(5000f, 5000f)
        assertEquals(preview.width - label.measuredWidth to preview.height - label.measuredHeight, params.leftMargin to params.topMargin)
        assertEquals(params.leftMargin to params.topMargin, camera.photoSaver!!.left to camera.photoSaver!!.top)
        // A drag far past the top-left clamps both margins to 0.
        drag(-9000f, -9000f)
        assertEquals(0 to 0, params.leftMargin to params.topMargin)

        val proportion = camera.findViewById<android.widget.TextView>(R.id.home_camera_image_proportion)
        // The proportion button cycles its labels. Two clicks from the start reach 1:1, where the
        // frame's height equals the screen width, giving a square.
        proportion.performClick()
        assertEquals("全屏", proportion.text.toString())
        proportion.performClick()
        assertEquals("1:1", proportion.text.toString())
        assertEquals(camera.resources.displayMetrics.widthPixels, camera.findViewById<View>(R.id.home_camera_frame).layoutParams.height)
    }
}
