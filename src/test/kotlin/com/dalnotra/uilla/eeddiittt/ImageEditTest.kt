/*
 * Drives ImageEditActivity under Robolectric with native graphics, so bitmaps hold real pixels,
 * through edit types 1, 2 and 3, which these tests use as text, stickers and brush. Each test
 * opens the activity on a dark grey 200×100 PNG. It taps items in the activity's lists after
 * forcing a layout, then saves. It decodes the file whose path the activity stored in the newest
 * row of the FakeMediaStore installed before each test. Pixel checks scan the whole bitmap, so
 * they show that a colour is present but not where it is.
 */
package com.dalnotra.uilla.eeddiittt

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qs.camera.shaoguang.FakeMediaStore
import com.qs.camera.shaoguang.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageEditTest {
    private lateinit var media: FakeMediaStore
    /**
     * The tests expect this colour from position 1 of the colour list in both the text and brush
     * modes.
     */
    private val pink = Color.parseColor("#FF9C8D")

    @Before
    fun installMedia() {
        media = FakeMediaStore.install()
    }

    /**
     * Passes the picture's absolute file path, not a content URI, as imageUri. Idling the main
     * looper after setup runs work the activity posted while starting, so the test sees a settled
     * screen.
     */
    private fun open(editType: Int): ImageEditActivity {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.cacheDir, "photo.png")
        file.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(app, ImageEditActivity::class.java).putExtra("edit_type", editType).putExtra("imageUri", file.absolutePath)
        return Robolectric.buildActivity(ImageEditActivity::class.java, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /**
     * Lays out at an exact 2000×200 so that view holders are bound. Without a layout pass,
     * findViewHolderForAdapterPosition returns null and the !! in clickItem throws.
     */
    private fun ImageEditActivity.layOut(recycler: Int) = findViewById<RecyclerView>(recycler).apply {
        measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        layout(0, 0, 2000, 200)
    }

    private fun ImageEditActivity.clickItem(recycler: Int, position: Int) {
        layOut(recycler).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Alpha is ignored, and each channel must differ by less than 12. For pink (255,156,141), a
     * pixel of (250,160,141) differs by 5, 4 and 0, so it matches.
     */
    private fun near(a: Int, b: Int) = abs(Color.red(a) - Color.red(b)) < 12 && abs(Color.green(a) - Color.green(b)) < 12 && abs(Color.blue(a) - Color.blue(b)) < 12

    private fun Bitmap.has(color: Int): Boolean {
        // Returns at the first matching pixel. A miss scans all 20,000 pixels of the 200×100
        // picture.
        for (x in 0 until width) for (y in 0 until height) if (near(getPixel(x, y), color)) return true
        return false
    }

    /**
     * Each save must show the success toast, return result code 200 and finish the activity before
     * the file is read back.
     */
    private fun ImageEditActivity.saveAndRead(): Bitmap {
        findViewById<TextView>(R.id.tv_save).performClick()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertEquals(200, shadowOf(this).resultCode)
        assertTrue(isFinishing)
        return BitmapFactory.decodeFile(media.rows.last().getAsString(MediaStore.Images.Media.DATA))
    }

    @Test
    fun confirmedTextIsDrawnInTheChosenColour() {
        val activity = open(1)
        activity.clickItem(R.id.recycler_view, 1)
        activity.layOut(R.id.recycler_view)   // the row lays out again with the chosen colour marked
        activity.findViewById<EditText>(R.id.et_text_content).setText("HELLO")
        activity.findViewById<View>(R.id.iv_sure).performClick()
        val saved = activity.saveAndRead()
        // The saved picture keeps the source's 200-pixel width.
        assertEquals(200, saved.width)
        assertTrue(saved.has(pink))
    }

    @Test
    fun tenStickersAtMostAndTheSavedPictureHoldsThem() {
        val activity = open(2)
        repeat(10) { activity.clickItem(R.id.recycler_view2, 0) }
        // A null latest toast means no toast at all was shown for the ten stickers.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        activity.clickItem(R.id.recycler_view2, 1)
        // The eleventh sticker, a different one, is refused with the limit toast.
        assertEquals("最多添加10张贴图", ShadowToast.getTextOfLatestToast())
        val sticker = BitmapFactory.decodeResource(activity.resources, R.mipmap.image_edit_sticker_001)
        // The sticker's centre pixel must appear somewhere on the dark grey background of the
        // saved file.
        assertTrue(activity.saveAndRead().has(sticker.getPixel(sticker.width / 2, sticker.height / 2)))
    }

    @Test
    fun brushStrokesAreSavedAndTheEraserRemovesThem() {
        val activity = open(3)
        val paint = activity.findViewById<PaintView>(R.id.draw_paint_view)
        activity.findViewById<SeekBar>(R.id.seekbar).progress = 30
        activity.clickItem(R.id.recycler_view3, 1)
        // Draws one horizontal stroke at mid height, from 30% to 70% of the view's width. All
        // three events share one timestamp.
        fun stroke() {
            val t = SystemClock.uptimeMillis()
            val y = paint.height / 2f
            for ((action, x) in listOf(MotionEvent.ACTION_DOWN to paint.width * 0.3f, MotionEvent.ACTION_MOVE to paint.width * 0.7f, MotionEvent.ACTION_UP to paint.width * 0.7f))
                paint.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
        stroke()
        assertTrue(paint.getCropBitmap()!!.has(pink))
        activity.findViewById<TextView>(R.id.tv_eraser).performClick()
        assertEquals("退出擦除", activity.findViewById<TextView>(R.id.tv_eraser).text.toString())
        stroke()
        // Stroking the same line in eraser mode must leave no pink in the view's bitmap. The next
        // click leaves eraser mode, so the third stroke draws again.
        assertFalse(paint.getCropBitmap()!!.has(pink))
        activity.findViewById<TextView>(R.id.tv_eraser).performClick()
        stroke()
        assertTrue(activity.saveAndRead().has(pink))
    }
}
