/*
 * Drives the text-extraction screens under Robolectric with native graphics. It covers a two-page
 * preview built from solid-colour JPEGs, cropping and rotating a page, and recognition through the
 * shared server into the text fragment. It also covers recreating the screen and the photo
 * picker's limit and result. Pages are real files in the app's cache, so crops and rotations are
 * checked by decoding the files back. Clicks that post work are followed by idling the main
 * looper, and work on other threads is awaited with waitUntil, which idles the looper as well.
 */
package com.dalnotra.uilla.ocr

import android.Manifest
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.data.model.Photo
import com.qs.camera.shaoguang.FakeMediaStore
import com.qs.camera.shaoguang.R
import com.qs.camera.shaoguang.server
import com.qs.camera.shaoguang.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextExtractionTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Writes a width-by-height bitmap filled with one colour as a quality-100 JPEG into the cache
     * and returns its absolute path. Using a name twice overwrites the earlier file. The size,
     * 120x80 by default, is what later assertions compare against.
     */
    private fun page(name: String, color: Int, width: Int = 120, height: Int = 80) = File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    }.absolutePath

    /** PhotoPreviewActivity as ComicCameraActivity opens it for text extraction. */
    private fun previewController(): ActivityController<PhotoPreviewActivity> {
        // Two pages, red then green, so the first and second page have different dominant colours;
        // contentType 2 on the intent below selects the text-extraction mode that the camera
        // screen uses.
        val photo = Photo(mutableListOf(page("a.jpg", Color.RED), page("b.jpg", Color.GREEN)), "文字提取", "文字提取", "", 0, 0L)
        val intent = Intent(app, PhotoPreviewActivity::class.java).putExtra("photos", photo).putExtra("contentType", 2)
        // setup() runs create, start and resume; idling the main looper afterwards runs anything
        // the screen posted before the tests read its views.
        return Robolectric.buildActivity(PhotoPreviewActivity::class.java, intent).setup().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun preview() = previewController().get()

    private fun PhotoPreviewActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun pagesShowWithCounterAndArrowsAndOneIsDeleted() {
        val activity = preview()
        assertEquals("文字提取", activity.text(R.id.tv_title))
        // The counter reads current/total, one-based, so the first of two pages is 1/2.
        assertEquals("1/2", activity.text(R.id.tv_photo_number))
        activity.findViewById<View>(R.id.iv_next_photo).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2/2", activity.text(R.id.tv_photo_number))
        // On the last page the next arrow carries its disabled drawable and the back arrow its
        // active one; the shadow's createdFromResId tells which resource each drawable was loaded
        // from.
        assertEquals(R.mipmap.icon_right_disable, shadowOf(activity.findViewById<ImageView>(R.id.iv_next_photo).drawable).createdFromResId)
        assertEquals(R.mipmap.icon_left_active, shadowOf(activity.findViewById<ImageView>(R.id.iv_back_photo).drawable).createdFromResId)
        // Deleting while on page 2 removes the green b.jpg, leaving a.jpg as the only path in the
        // activity's photo.
        activity.findViewById<View>(R.id.iv_delete).performClick()
        assertEquals(1, activity.photo!!.paths!!.size)
        assertTrue(activity.photo!!.paths!![0].endsWith("a.jpg"))
    }

    @Test
    fun aPageIsCroppedToTheFrameAndRotated() {
        val activity = preview()
        // Opens the crop frame; idling lets posted work run before the completion button is
        // clicked.
        activity.findViewById<View>(R.id.tv_corp_photo).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.iv_corp_complate).performClick()
        val cropped = BitmapFactory.decodeFile(activity.photo!!.paths!![0])
        // Only a change from the original 120x80 is required, not a particular crop size.
        assertNotEquals(120 to 80, cropped.width to cropped.height)
        activity.findViewById<View>(R.id.tv_to_left).performClick()
        val rotated = BitmapFactory.decodeFile(activity.photo!!.paths!![0])
        // A quarter turn to the left swaps width and height, so a 100x60 crop decodes as 60x100.
        assertEquals(cropped.width to cropped.height, rotated.height to rotated.width)
    }

    @Test
    fun completeRecognisesThePagesAndTheTextPagesCopiesAndShares() {
        // Evaluated only so that the shared server is up before the screen sends anything; the
        // value is unused.
        server
        val activity = preview()
        activity.findViewById<View>(R.id.ly_complte).performClick()
        // Recognition does not finish within the click, so waitUntil idles the looper until the
        // text fragment has a view.
        waitUntil { activity.textFragment?.view != null }
        val text = activity.textFragment!!.requireView()
        val content = text.findViewById<EditText>(R.id.et_content)
        // The first page is described by its size and dominant colour. JPEG can store pure red as
        // FE0000, so both spellings are accepted by turning FF0000 into FE0000 before comparing.
        assertEquals("图片 120x80\n主色 #FE0000", content.text.toString().replace("#FF0000", "#FE0000"))
        // On page one the fragment's back arrow is disabled, so there is no page before the first.
        assertFalse(text.findViewById<View>(R.id.iv_back_photo).isEnabled)
        text.findViewById<View>(R.id.iv_next_photo).performClick()
        assertEquals("2/2", text.findViewById<TextView>(R.id.tv_photo_number).text.toString())
        // For the green page only the leading red component 00 is pinned, since JPEG can shift the
        // green and blue values.
        assertTrue(content.text.toString().startsWith("图片 120x80\n主色 #00"))
        // An edit to page two must survive moving to page one and back, so the fragment keeps the
        // edited text for each page.
        content.setText("第二页")
        text.findViewById<View>(R.id.iv_back_photo).performClick()
        text.findViewById<View>(R.id.iv_next_photo).performClick()
        assertEquals("第二页", content.text.toString())
        text.findViewById<View>(R.id.tv_copy).performClick()
        // Copy puts the edited text, not the recognised one, into the clipboard as the first item
        // of the primary clip.
        assertEquals("第二页", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString())
        text.findViewById<View>(R.id.tv_share).performClick()
        // Share starts an intent that wraps the real one in EXTRA_INTENT, as Intent.createChooser
        // does, so the text is read from the inner intent.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("第二页", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aRecreatedScreenClosesItsDialogsAndRecognisesAgain() {
        server
        val controller = previewController()
        controller.get().findViewById<View>(R.id.ly_complte).performClick()
        waitUntil { controller.get().textFragment?.view != null }
        // recreate() destroys the activity and builds a new one, so get() afterwards returns a
        // different instance, which must recognise the pages again.
        controller.recreate()
        val screen = controller.get()
        screen.findViewById<View>(R.id.ly_complte).performClick()
        waitUntil { screen.textFragment?.view != null }
        // Exactly one ImageTextFragment may remain, the new screen's own; a fragment left over
        // from before recreation would make the list longer.
        assertEquals(listOf(screen.textFragment), screen.supportFragmentManager.fragments.filterIsInstance<ImageTextFragment>())
    }

    @Test
    fun thePickerKeepsToItsLimitAndReturnsAPhoto() {
        // The picker reads the album through the media store, so the storage permissions are
        // granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val media = FakeMediaStore.install()
        // Three blue album pictures, each a row holding only its DATA path.
        for (i in 1..3) media.rows.add(ContentValues().apply { put(MediaStore.Images.Media.DATA, page("album$i.jpg", Color.BLUE)) })
        val intent = Intent(app, PhotoSelectActivity::class.java).putExtra("contentType", 1).putExtra("cardType", "身份证")
        val select = Robolectric.buildActivity(PhotoSelectActivity::class.java, intent).setup().get()
        val grid = select.findViewById<RecyclerView>(R.id.rv_photo_album)
        // Measuring and laying out the grid at 1080x1920 binds holders, so
        // findViewHolderForAdapterPosition returns them for positions 0 to 2.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 1920)
        // Clicking all three with contentType 1 and this cardType goes past the limit of two: the
        // third click only raises the limit toast, and the counter stays at two.
        for (i in 0..2) grid.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.ll_selector).performClick()
        assertEquals("最多支持选择2张", ShadowToast.getTextOfLatestToast())
        assertEquals("已选择图片2张", select.findViewById<TextView>(R.id.tv_selector_number).text.toString())
        select.findViewById<View>(R.id.tv_next_step).performClick()
        // The result is not set by the click itself; it arrives later with code 701.
        assertEquals(null, shadowOf(select).resultIntent)
        waitUntil { shadowOf(select).resultCode == 701 }
        val photo = shadowOf(select).resultIntent.getParcelableExtra<Photo>("photos")!!
        assertEquals(2, photo.paths!!.size)
        // The first returned path differs from the first album row's path, so the picker hands
        // back other files than the ones it listed.
        assertNotEquals(media.rows[0].getAsString(MediaStore.Images.Media.DATA), photo.paths!![0])
        // The returned type is the screen's own value, not the cardType passed in.
        assertEquals("电子证件", photo.type)
    }
}
