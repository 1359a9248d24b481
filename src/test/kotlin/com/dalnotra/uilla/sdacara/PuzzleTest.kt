/*
 * Tests the puzzle flow, from the home camera's gallery button into ChoosePictureActivity and on
 * to PuzzleActivity. It covers the limits of two to six pictures, joining three pictures and
 * saving the result to the media store, and keeping checks across a stop and restart. Each picture
 * is a 40x30 PNG with its own red level, so the order of the pictures in the joined image can be
 * read from pixels. The chooser shows a dialog when it starts and again on return, and its confirm
 * button is pressed each time before picking.
 */
package com.dalnotra.uilla.sdacara

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.qs.camera.shaoguang.FakeMediaStore
import com.qs.camera.shaoguang.R
import com.qs.camera.shaoguang.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PuzzleTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Seven pictures in the media store, readable by the app. */
    private fun pictures(): FakeMediaStore {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val media = FakeMediaStore.install()
        // Red steps by 30 per index, from 0 to 180, while green and blue stay fixed.
        for (i in 0 until 7) media.rows.add(ContentValues().apply {
            put(MediaStore.Images.Media.DATA, File(app.cacheDir, "p$i.png").apply {
                outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(30 * i, 90, 160)) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }.absolutePath)
        })
        return media
    }

    private fun ChoosePictureActivity.pick(i: Int) {
        val grid = findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        // Laying the grid out at 1080x4000 binds holders for the positions being picked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 4000)
        // Each click toggles the check on item i, so picking an item again unchecks it.
        grid.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.choose_picture_item_check).performClick()
    }

    @Test
    fun thePuzzleTakesTwoToSixPicturesAndJoinsThemIntoASavedPicture() {
        val media = pictures()
        val home = Robolectric.buildActivity(HomeCameraActivity::class.java).setup().get()
        home.findViewById<View>(R.id.home_camera_gallery).performClick()
        val choose = Robolectric.buildActivity(ChoosePictureActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // Confirms the dialog the chooser opens when it starts.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm).performClick()
        fun pick(i: Int) = choose.pick(i)
        val start = choose.findViewById<View>(R.id.choose_picture_start_puzzle)

        pick(0)
        start.performClick()
        assertEquals("请选择至少2张图片", ShadowToast.getTextOfLatestToast())
        // Items 1 to 6 are added to item 0, making seven checked, one more than the six allowed.
        for (i in 1 until 7) pick(i)
        Thread.sleep(2100)
        start.performClick()
        assertEquals("图片不能超过6张", ShadowToast.getTextOfLatestToast())
        // Unchecking 3 to 6 leaves 0, 1 and 2 checked: three pictures.
        for (i in 3 until 7) pick(i)
        Thread.sleep(2100)
        start.performClick()
        var request: Intent? = null
        // Each poll takes one started-for-result request off the shadow's queue; polling continues
        // until a request for PuzzleActivity shows up, and its intent is kept.
        waitUntil { shadowOf(choose).nextStartedActivityForResult?.intent?.takeIf { it.component?.className == PuzzleActivity::class.java.name }?.also { request = it } != null }
        assertEquals(3, request!!.getStringArrayListExtra("imageUriList")!!.size)

        val puzzle = Robolectric.buildActivity(PuzzleActivity::class.java, request).setup().get()
        puzzle.findViewById<View>(R.id.tv_puzzle_save).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(puzzle).resultCode)
        val joined = BitmapFactory.decodeFile(media.rows.last().getAsString(MediaStore.Images.Media.DATA))
        // Three 40x30 pictures stacked vertically give 40 by 90.
        assertEquals(40 to 90, joined.width to joined.height)
        // Pixel rows 15 and 75 fall in the first and third stacked pictures, and the top one must
        // be redder, which fixes their order in the join.
        assertTrue(Color.red(joined.getPixel(20, 15)) > Color.red(joined.getPixel(20, 75)))
        // Delivering RESULT_OK back to the chooser makes it finish as well.
        shadowOf(choose).receiveResult(request, Activity.RESULT_OK, null)
        assertTrue(choose.isFinishing)
    }

    @Test
    fun checkedPicturesStayCheckedAfterLeavingAndComingBack() {
        pictures()
        val controller = Robolectric.buildActivity(ChoosePictureActivity::class.java).setup()
        val choose = controller.get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm).performClick()
        choose.pick(0)
        choose.pick(1)
        // Leaving and coming back runs pause, stop, restart, start and resume, after which the
        // dialog appears again.
        controller.pause().stop().restart().start().resume()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm).performClick()
        // Every selected path must be checked in the list, and no other picture may be checked.
        assertEquals(choose.selectedPaths.toSet(), choose.allPictures.filter { it.isChecked }.map { it.url }.toSet())
    }
}
