/*
 * Checks the feature page and the image picker it leads to. FunctionalDisplayActivity reads a
 * numeric type extra that picks its title. Once storage permissions are granted, its button starts
 * ImagePickerActivity with the same type and finishes the page. The picker lists photos from a
 * FakeMediaStore. On confirm, it forwards the type and the chosen file path to
 * PictureComposeActivity or PictureEditActivity, depending on the type. Without permissions, the
 * button first shows an explanation dialog, then the system request, and after a refusal a dialog
 * leading to the app's settings.
 */
package com.dalnotra.uilla.hhsnna

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalnotra.uilla.hhsnna.cccam.ImagePickerActivity
import com.dalnotra.uilla.hhsnna.display.FunctionalDisplayActivity
import com.dalnotra.uilla.hhsnna.display.PictureComposeActivity
import com.dalnotra.uilla.hhsnna.display.PictureEditActivity
import com.qs.camera.shaoguang.FakeMediaStore
import com.qs.camera.shaoguang.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeaturePageTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Both storage permissions are granted together wherever the picker must open. The refusal
     * test leaves them ungranted.
     */
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    private fun open(type: Int) = Robolectric.buildActivity(FunctionalDisplayActivity::class.java,
        Intent(app, FunctionalDisplayActivity::class.java).putExtra("type", type)).setup().get()

    private fun picker(type: Int) = Robolectric.buildActivity(ImagePickerActivity::class.java,
        Intent(app, ImagePickerActivity::class.java).putExtra("type", type)).setup().get()

    /**
     * Forces a 1080×1920 layout so the holder at the given position is bound before the child is
     * looked up in it.
     */
    private fun RecyclerView.child(position: Int, id: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    @Test
    fun eachTypeShowsItsTitleAndWithPermissionsOpensThePicker() {
        val titles = mapOf(11 to "图片拉伸修复", 3 to "智能变美", 23 to "风格转换", 1 to "人像漫画", 8 to "发型管理", 10 to "图片流动")
        // Titles depend on the type alone and are checked before any permission is granted.
        for ((type, title) in titles) assertEquals(title, open(type).findViewById<TextView>(R.id.functional_display_title).text.toString())
        shadowOf(app).grantPermissions(*storage)
        val page = open(8)
        page.findViewById<View>(R.id.tv_functional_display_immediate_use).performClick()
        val started = shadowOf(page).nextStartedActivity
        assertEquals(ImagePickerActivity::class.java.name, started.component!!.className)
        // The picker receives the page's type unchanged.
        assertEquals(8, started.getIntExtra("type", 0))
        assertTrue(page.isFinishing)
    }

    @Test
    fun thePickerListsNewestFirstAndRoutesEachType() {
        shadowOf(app).grantPermissions(*storage)
        val media = FakeMediaStore.install()
        // old.jpg is added to the media rows before new.jpg, so new.jpg is the newest row.
        val paths = listOf("old.jpg", "new.jpg").map { name ->
            File(app.cacheDir, name).apply { outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }.absolutePath
        }
        paths.forEach { media.rows.add(ContentValues().apply { put(MediaStore.Images.Media.DATA, it) }) }
        // Types 1, 3, 23 and 11 must open PictureComposeActivity, and types 8 and 10 must open
        // PictureEditActivity.
        val routes = mapOf(1 to PictureComposeActivity::class.java, 3 to PictureComposeActivity::class.java, 23 to PictureComposeActivity::class.java,
            11 to PictureComposeActivity::class.java, 8 to PictureEditActivity::class.java, 10 to PictureEditActivity::class.java)
        for ((type, screen) in routes) {
            val picker = picker(type)
            val grid = picker.findViewById<RecyclerView>(R.id.rv)
            // Two photos give three items, and position 1 yields paths[1]. So the newest photo
            // comes right after one extra leading item.
            assertEquals(3, grid.adapter!!.itemCount)
            grid.child(1, R.id.iv_sel).performClick()
            picker.findViewById<View>(R.id.tv_sure).performClick()
            val started = shadowOf(picker).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            assertEquals(type, started.getIntExtra("type", 0))
            // The chosen photo travels as a plain file path under imageUri.
            assertEquals(paths[1], started.getStringExtra("imageUri"))
        }
    }

    @Test
    fun theFirstTimeExplainsAndARefusalLeadsToTheSettings() {
        val page = open(3)
        page.findViewById<View>(R.id.tv_functional_display_immediate_use).performClick()
        assertEquals("存储权限说明", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_title).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm).performClick()
        val request = shadowOf(page).lastRequestedPermission
        // Robolectric does not answer the request itself, so the test feeds back a denial for
        // every permission that was asked for.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals("权限未开启", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_title).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm).performClick()
        // Confirming the second dialog must open the system details page for the app.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).nextStartedActivity.action)
    }

    @Test
    fun thePickersConfirmWithNothingChosenStays() {
        shadowOf(app).grantPermissions(*storage)
        val picker = picker(1)
        // Confirming with no photo chosen must answer with the toast.
        picker.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
    }
}
