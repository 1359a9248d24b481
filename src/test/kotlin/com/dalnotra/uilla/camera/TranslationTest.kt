/*
 * Tests picture translation from capture or album through to the result screen. It runs
 * CameraTranslateActivity, PhotoSelectActivity and ImageTranslateActivity with Robolectric shadows
 * for capture and surfaces, while the test server answers. setUp writes a small red PNG and hands
 * it to addCamera, and tearDown calls shutdownCamera, so each test begins and ends with the camera
 * set up the same way. Translations need the access key in preferences first, which either the
 * camera screen or DefinitionsKeys.fetch provides. Failure paths come from server.failImages, a
 * wrong secret key, a missing file or withNoServer, and all must end in the same empty-text dialog
 * that closes the result screen.
 */
package com.dalnotra.uilla.camera

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.location.util.OcrTokenHelper
import app.location.util.SpHelper
import app.widget.dialog.PermissionDialog
import app.widget.dialog.TipDialog
import com.dalnotra.uilla.ocr.PhotoSelectActivity
import com.qs.camera.shaoguang.FakeMediaStore
import com.qs.camera.shaoguang.R
import com.qs.camera.shaoguang.addCamera
import com.qs.camera.shaoguang.idleFor
import com.qs.camera.shaoguang.server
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import standin.FakeCaptureSession
import standin.FakeDisplaySurfaceView
import standin.FakeSurfaceImage
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FakeCaptureSession::class, FakeSurfaceImage::class, FakeDisplaySurfaceView::class])
class TranslationTest {
    /**
     * Read on each use, giving the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var picture: File

    @Before
    fun setUp() {
        server
        // 64 by 48 pixels, filled pure red, written as PNG into the cache directory.
        picture = File(app.cacheDir, "menu.png").apply {
            outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        addCamera(picture)
    }

    @After
    fun tearDown() = shutdownCamera()

    /**
     * Swipes the wheel up by rows times 40 dp plus one pixel, in one down, move and up sequence at
     * x 10. At density 1.0, two rows move the finger 81 pixels, from 200 to 119.
     */
    private fun WheelView.drag(rows: Int) {
        val t = SystemClock.uptimeMillis()
        val step = 40 * resources.displayMetrics.density * rows + 1
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 200f, MotionEvent.ACTION_MOVE to 200f - step, MotionEvent.ACTION_UP to 200f - step))
            dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10f, y, 0))
    }

    private fun translate(intent: Intent) = Robolectric.buildActivity(ImageTranslateActivity::class.java, intent).setup().get()

    @Test
    fun languagesAndAPhotoGiveTheTranslatedPictureAndItsToggle() {
        // The access key starts empty, so seeing it filled later shows that opening the camera
        // screen fetched it.
        assertEquals("", SpHelper.getString("baidu_ak"))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = Robolectric.buildActivity(CameraTranslateActivity::class.java).setup().get()
        waitUntil { SpHelper.getString("baidu_ak").isNotEmpty() }
        camera.findViewById<View>(R.id.ly_translation).performClick()
        waitUntil { camera.supportFragmentManager.fragments.any { it is LanguagePickerDialog && it.view != null } }
        val picker = camera.supportFragmentManager.fragments.first { it is LanguagePickerDialog }.requireView()
        // Dragging each wheel two rows selects 中文 as the source and 日语 as the target, as asserted
        // below.
        picker.findViewById<WheelView>(R.id.ry_form).drag(2)
        picker.findViewById<WheelView>(R.id.ry_to).drag(2)
        picker.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("中文", camera.findViewById<TextView>(R.id.tv_form).text.toString())
        assertEquals("日语", camera.findViewById<TextView>(R.id.tv_to).text.toString())

        // The test reads the private field imageCapture until it is set.
        // eachButtonAsksForItsOwnPermissionAndAnEarlyShotIsIgnored shows that an earlier shot does
        // nothing.
        waitUntil { ReflectionHelpers.getField<Any?>(camera, "imageCapture") != null }
        camera.findViewById<View>(R.id.take_photo_button).performClick()
        var started: Intent? = null
        // The intent is kept inside the poll because nextStartedActivityForResult removes it from
        // the queue when read.
        waitUntil { shadowOf(camera).nextStartedActivityForResult?.intent?.also { started = it } != null }
        assertEquals("zh", started!!.getStringExtra("from"))
        val result = translate(started!!)
        waitUntil { ShadowToast.getTextOfLatestToast() == "翻译成功" }
        // The request the server recorded carries the chosen pair, zh to jp, with v 3 and paste 1.
        assertEquals(mapOf("from" to "zh", "to" to "jp", "v" to "3", "paste" to "1"), server.translations.last())
        assertTrue(result.findViewById<ImageView>(R.id.iv_translation_content).drawable is BitmapDrawable)
        // Tapping the picture switches it and changes the tv_qh label.
        result.findViewById<View>(R.id.iv_translation_content).performClick()
        assertEquals("点击图片切换译图", result.findViewById<TextView>(R.id.tv_qh).text.toString())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anAlbumPictureIsTranslatedFromItsColours() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The album holds one row, the red picture's file path.
        FakeMediaStore.install().rows.add(ContentValues().apply { put(MediaStore.Images.Media.DATA, picture.absolutePath) })
        val camera = Robolectric.buildActivity(CameraTranslateActivity::class.java).setup().get()
        camera.findViewById<View>(R.id.album_button).performClick()
        val request = shadowOf(camera).nextStartedActivityForResult
        // The album is opened with contentType 6 for this screen.
        assertEquals(6, request.intent.getIntExtra("contentType", 0))
        val album = Robolectric.buildActivity(PhotoSelectActivity::class.java, request.intent).setup().get()
        val grid = album.findViewById<RecyclerView>(R.id.rv_photo_album)
        // Measures and lays out the grid so RecyclerView creates its first view holder. Without
        // layout, findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ll_selector).performClick()
        album.findViewById<View>(R.id.tv_next_step).performClick()
        waitUntil { shadowOf(album).resultIntent != null }
        // Delivers the album's result intent with result code 701. The camera screen answers by
        // starting ImageTranslateActivity with the chosen file.
        shadowOf(camera).receiveResult(request.intent, 701, shadowOf(album).resultIntent)
        val next = shadowOf(camera).nextStartedActivityForResult.intent
        assertEquals(ImageTranslateActivity::class.java.name, next.component!!.className)
        // The photos extra is a path that must exist on disk.
        assertTrue(File(next.getStringExtra("photos")!!).exists())
        val result = translate(next)
        waitUntil { ShadowToast.getTextOfLatestToast() == "翻译成功" }
        val shown = (result.findViewById<ImageView>(R.id.iv_translation_content).drawable as BitmapDrawable).bitmap
        val pixel = shown.getPixel(shown.width / 2, shown.height / 2)
        // The input is pure red, 255, 0, 0. The centre of the shown picture must come back with
        // red under 60 and green and blue over 190, close to cyan.
        assertTrue(Color.red(pixel) < 60 && Color.green(pixel) > 190 && Color.blue(pixel) > 190)
    }

    @Test
    fun eachButtonAsksForItsOwnPermissionAndAnEarlyShotIsIgnored() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Only create() runs, so pressing take_photo_button starts nothing.
        val camera = Robolectric.buildActivity(CameraTranslateActivity::class.java).create().get()
        camera.findViewById<View>(R.id.take_photo_button).performClick()
        camera.findViewById<View>(R.id.album_button).performClick()
        // Neither button started anything, and the album button, lacking storage permission,
        // showed a PermissionDialog.
        assertEquals(null, shadowOf(camera).nextStartedActivityForResult)
        assertTrue(ShadowDialog.getLatestDialog() is PermissionDialog)
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        SpHelper.put("istransCamera", true)
        // With camera permission denied and istransCamera set, a fresh screen's capture button
        // shows a TipDialog instead.
        Robolectric.buildActivity(CameraTranslateActivity::class.java).create().get().findViewById<View>(R.id.take_photo_button).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is TipDialog)
    }

    @Test
    fun aRecreatedScreenClosesThePickerAndOpensANewOne() {
        val controller = Robolectric.buildActivity(CameraTranslateActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.ly_translation).performClick()
        // QIIITA is the tag the picker is found under.
        waitUntil { controller.get().supportFragmentManager.findFragmentByTag("QIIITA")?.view != null }
        // After recreate the picker is not restored, yet a fresh one can still be opened.
        controller.recreate()
        val screen = controller.get()
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag("QIIITA"))
        screen.findViewById<View>(R.id.ly_translation).performClick()
        waitUntil { screen.supportFragmentManager.findFragmentByTag("QIIITA")?.view != null }
    }

    /**
     * Opens the result screen directly with a photo path and an automatic source to English pair,
     * skipping the camera.
     */
    private fun translationOf(photo: File) = Intent(app, ImageTranslateActivity::class.java).putExtra("photos", photo.absolutePath)
        .putExtra("from", "auto").putExtra("to", "en").putExtra("fromTxt", "自动检测").putExtra("toTxt", "英语")

    private fun assertEmptyTextDialogCloses(result: ImageTranslateActivity) {
        // Waits for a visible dialog whose message starts with 没有检测到. Confirming it must finish
        // the result screen.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_message).text.startsWith("没有检测到") }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm).performClick()
        assertTrue(result.isFinishing)
    }

    @Test
    fun aReplyWithNoResultShowsTheEmptyTextDialog() {
        // The keys are fetched first, so the failure comes from the image request alone.
        DefinitionsKeys.fetch()
        // Restored in finally, so later tests get normal replies.
        server.failImages = true
        try {
            assertEmptyTextDialogCloses(translate(translationOf(picture)))
        } finally {
            server.failImages = false
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPictureThatCannotBeReadNoTokenOrNoServerAlsoShowTheEmptyTextDialog() {
        DefinitionsKeys.fetch()
        // First case: the photo path points at a file that was never written.
        assertEmptyTextDialogCloses(translate(translationOf(File(app.cacheDir, "missing.png"))))
        // Cleared so the next wait sees only the dialog raised by the next screen.
        ShadowDialog.reset()
        // Second case: a wrong stored secret key.
        SpHelper.put("baidu_sk", "wrong")
        assertEmptyTextDialogCloses(translate(translationOf(picture)))
        ShadowDialog.reset()
        // Third case: no server can be reached at all.
        withNoServer { assertEmptyTextDialogCloses(translate(translationOf(picture))) }
    }

    @Test
    fun aTranslationStillRunningWhenTheScreenIsLeftShowsNothing() {
        DefinitionsKeys.fetch()
        server.failImages = true
        try {
            // The screen is left right after it starts, while the failing request may still be
            // pending. Two seconds later, no dialog may appear.
            Robolectric.buildActivity(ImageTranslateActivity::class.java, translationOf(picture)).setup().pause().stop().destroy()
            idleFor(2000)
            assertEquals(null, ShadowDialog.getLatestDialog())
        } finally {
            server.failImages = false
        }
    }

    @Test
    fun aTokenRequestThatCannotConnectTellsItsCaller() {
        DefinitionsKeys.fetch()
        var started: Boolean? = null
        withNoServer {
            // The callback must receive false once the token request cannot connect.
            OcrTokenHelper.initialize(app, object : OcrTokenHelper.BooleanCallback {
                override fun onResult(result: Boolean?) { started = result }
            }, 0, null)
            waitUntil { started != null }
        }
        assertEquals(false, started)
        // The network toast is polled for separately, since it may show after the callback.
        waitUntil { ShadowToast.getTextOfLatestToast() == "请检查网络是否连接!" }
    }

    /** Points the app's hosts at a closed port while [block] runs. */
    private fun withNoServer(block: () -> Unit) {
        System.setProperty("app.hosts", "http://127.0.0.1:1/")
        try {
            block()
        } finally {
            // Runs even if block throws, so later tests reach the server again.
            System.setProperty("app.hosts", server.url)
        }
    }

    private object DefinitionsKeys {
        fun fetch() {
            // Passes no callback. The test only needs the keys in preferences, so it polls for the
            // access key.
            OcrTokenHelper.initialize(RuntimeEnvironment.getApplication(), null, 0, null)
            waitUntil { SpHelper.getString("baidu_ak").isNotEmpty() }
        }
    }
}
