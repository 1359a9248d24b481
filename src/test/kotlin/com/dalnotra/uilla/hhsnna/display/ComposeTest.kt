/*
 * Runs the compose and edit screens against the shared test server, which records each composition
 * request as a map of fields and can be told to fail. PictureComposeActivity composes on start, so
 * open() waits for a new recorded request and for other dialogs to close. PictureEditActivity with
 * type 8 composes only when a mode is tapped. Saved pictures are read from the newest
 * FakeMediaStore row and sampled in the red and blue halves of the source, where the server's
 * results show as other colours. The server outlives each test, so counts are taken relative to a
 * snapshot and the failure flag is always reset.
 */
package com.dalnotra.uilla.hhsnna.display

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import app.location.util.PrefStore
import com.dalnotra.uilla.cccsooppr.CropActivity
import com.qs.camera.shaoguang.FakeMediaStore
import com.qs.camera.shaoguang.R
import com.qs.camera.shaoguang.idleFor
import com.qs.camera.shaoguang.server
import com.qs.camera.shaoguang.waitUntil
import core.module.common.remote.dialog.ComposeFailedDialog
import core.module.common.remote.dialog.SaveResultDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ComposeTest {
    private lateinit var media: FakeMediaStore
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Reading server forces the top-level property to initialise before any activity is built.
        server
        media = FakeMediaStore.install()
    }

    /** A 100×60 picture, red on the left half and blue on the right. */
    private fun photo(): String {
        val bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.RED); drawRect(50f, 0f, 100f, 60f, Paint().apply { color = Color.BLUE }) }
        return File(app.cacheDir, "photo.jpg").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) } }.absolutePath
    }

    private inline fun <reified T : Activity> open(type: Int): T {
        val before = server.compositions.size
        val intent = Intent(app, T::class.java).putExtra("type", type).putExtra("imageUri", photo())
        return Robolectric.buildActivity(T::class.java, intent).setup().get().also {
            // A showing ComposeFailedDialog does not hold up the wait, so the failure test can
            // still inspect it.
            if (type != 8) waitUntil { server.compositions.size > before && ShadowDialog.getShownDialogs().none { it !is ComposeFailedDialog && it.isShowing } }
        }
    }

    /**
     * A null latest dialog fails the check, so some dialog must have been shown and then closed
     * before the wait ends.
     */
    private fun awaitComposition(before: Int) = waitUntil { server.compositions.size > before && ShadowDialog.getLatestDialog()?.isShowing == false }

    /**
     * Compares the red, green and blue bytes with a tolerance of 40 to allow for JPEG loss, and
     * ignores alpha. Against RED, 0xFFE81010 differs by 23, 16 and 16, so it matches.
     */
    private fun near(pixel: Int, color: Int) = listOf(16, 8, 0).all { abs((pixel shr it and 255) - (color shr it and 255)) < 40 }

    private fun lastSaved(): Bitmap = BitmapFactory.decodeFile(media.rows.last().getAsString(MediaStore.Images.Media.DATA))

    @Test
    fun aComposedPictureComesFromTheUploadAndIsSavedNewestFirst() {
        PrefStore.getInstance().putDataList("templates", listOf("old.jpg"))
        val compose = open<PictureComposeActivity>(3)
        // Fields are recorded as strings, so the type arrives as "3".
        assertEquals("3", server.compositions.last()["type"])
        compose.findViewById<TextView>(R.id.tv_picture_lzpxf_save).performClick()
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(compose.isFinishing)
        val saved = lastSaved()
        // Cyan on the left and yellow on the right differ from the red and blue upload, so the
        // saved file is the server's result.
        assertTrue(near(saved.getPixel(10, 30), Color.CYAN) && near(saved.getPixel(90, 30), Color.YELLOW))
        val templates = PrefStore.getInstance().getDataList<String>("templates")
        // The new saved path goes to the front of the templates list, ahead of the entry seeded
        // earlier.
        assertEquals(listOf(media.rows.last().getAsString(MediaStore.Images.Media.DATA), "old.jpg"), templates)
    }

    @Test
    fun aServerFailureShowsTheFailureDialog() {
        server.failImages = true
        // The flag lives on the shared server, so finally clears it even when an assertion fails.
        try {
            open<PictureComposeActivity>(23)
            assertTrue(ShadowDialog.getLatestDialog() is ComposeFailedDialog && ShadowDialog.getLatestDialog().isShowing)
            assertEquals("jzcartoon", server.compositions.last()["model"])
        } finally {
            server.failImages = false
        }
    }

    @Test
    fun templateModesAreComposedOnceAndSaved() {
        val edit = open<PictureEditActivity>(8)
        fun mode(id: Int) = edit.findViewById<View>(id).performClick()
        val before = server.compositions.size
        mode(R.id.rl_picture_bbfx_liuhai)
        awaitComposition(before)
        mode(R.id.rl_picture_bbfx_changfa)
        awaitComposition(before + 1)
        // Each mode sends its own template value, "0" for the first mode and "1" for the second.
        assertEquals(listOf("0", "1"), server.compositions.drop(before).map { it["template"] })
        Thread.sleep(2100)
        mode(R.id.rl_picture_bbfx_liuhai)
        // Picking the first mode again adds no request, so its earlier result is reused.
        assertEquals(before + 2, server.compositions.size)

        edit.findViewById<View>(R.id.tv_picture_bbfx_save).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is SaveResultDialog)
        val grey = lastSaved().getPixel(10, 30)
        // Equal channels mean the saved left half is grey, not the red of the source.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey))
        mode(R.id.rl_picture_bbfx_yuantu)
        Thread.sleep(2100)
        edit.findViewById<View>(R.id.tv_picture_bbfx_save).performClick()
        // After rl_picture_bbfx_yuantu is picked, the saved left half is red again.
        assertTrue(near(lastSaved().getPixel(10, 30), Color.RED))
    }

    @Test
    fun aResultKeepsToTheModeItWasAskedForAndTheSmartResultIsSavedAsTheOriginal() {
        val edit = open<PictureEditActivity>(8)
        val before = server.compositions.size
        edit.findViewById<View>(R.id.rl_picture_bbfx_liuhai).performClick()
        // The mode is switched before the first result arrives. The late result must not replace
        // the picture of the mode picked last.
        edit.findViewById<View>(R.id.rl_picture_bbfx_yuantu).performClick()
        awaitComposition(before)
        edit.findViewById<View>(R.id.tv_picture_bbfx_save).performClick()
        assertTrue(near(lastSaved().getPixel(10, 30), Color.RED))
        edit.findViewById<View>(R.id.tv_znbm).performClick()
        awaitComposition(before + 1)
        Thread.sleep(2100)
        edit.findViewById<View>(R.id.tv_picture_bbfx_save).performClick()
        // After the tv_znbm composition, the save holds that cyan result.
        assertTrue(near(lastSaved().getPixel(10, 30), Color.CYAN))
    }

    @Test
    fun aCompositionEndingAfterTheScreenClosesIsDropped() {
        val intent = Intent(app, PictureEditActivity::class.java).putExtra("type", 8).putExtra("imageUri", photo())
        val controller = Robolectric.buildActivity(PictureEditActivity::class.java, intent).setup()
        val before = server.compositions.size
        controller.get().findViewById<View>(R.id.rl_picture_bbfx_liuhai).performClick()
        // The activity is destroyed while its request is still out. The test has no assertions, so
        // it passes as long as the late result, given idleFor(1000) to arrive, throws nothing.
        controller.pause().stop().destroy()
        waitUntil { server.compositions.size > before }
        idleFor(1000)
    }

    @Test
    fun cropCutsTheFrameAndItsResultClosesTheCaller() {
        val compose = open<PictureComposeActivity>(3)
        compose.findViewById<View>(R.id.tv_crop).performClick()
        val started = shadowOf(compose).nextStartedActivityForResult
        // The crop screen is built from the very intent the compose screen started for a result.
        val crop = Robolectric.buildActivity(CropActivity::class.java, started.intent).setup().get()
        crop.findViewById<View>(R.id.tv_crop_confirm).performClick()
        assertEquals(200, shadowOf(crop).resultCode)
        val cropped = lastSaved()
        // The 100×60 picture yields a 48×48 crop. Its left and right edges fall in the cyan and
        // yellow areas, so the crop is cut from the composed result.
        assertEquals(48, cropped.width)
        assertEquals(48, cropped.height)
        assertTrue(near(cropped.getPixel(2, 24), Color.CYAN) && near(cropped.getPixel(45, 24), Color.YELLOW))
        // Handing result code 200 back to the compose screen must make it finish.
        shadowOf(compose).receiveResult(started.intent, 200, null)
        assertTrue(compose.isFinishing)
    }
}
