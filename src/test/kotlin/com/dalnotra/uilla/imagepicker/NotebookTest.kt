/*
 * Covers the notebook tab, its editor and the picker used to attach a photo. NotebookFragment is
 * hosted in a bare AppCompatActivity and lists the notebooks held by DataCenter. Its add button
 * starts NotebookEditorActivity, whose photo button starts ImagePickerActivity for a result. The
 * test passes that result back to the editor before saving. An edit mode adds per-item checks,
 * select all, and a delete confirmed through a dialog. Storage permissions are granted before
 * every test so the picker can read the FakeMediaStore.
 */
package com.dalnotra.uilla.imagepicker

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.notebook.common.data.DataCenter
import app.notebook.common.data.NotebookItem
import com.qs.camera.shaoguang.FakeMediaStore
import com.qs.camera.shaoguang.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NotebookTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun showTab(): NotebookFragment {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so requireView works as soon as this returns.
        return NotebookFragment().also { host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
    }

    /**
     * Forces a 1080×1920 layout so the holder at the given position is bound before the child is
     * looked up.
     */
    private fun RecyclerView.child(position: Int, id: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    private fun NotebookFragment.list() = requireView().findViewById<RecyclerView>(R.id.recycler_notebook)

    private fun NotebookFragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    private fun NotebookFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun aNotebookWithAPickedPhotoIsListedAndKept() {
        val photo = File(app.getExternalFilesDir(null), "beach.png")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val media = FakeMediaStore.install()
        // The second row points at a file that does not exist.
        for (path in listOf(photo.absolutePath, "/none/gone.jpg")) media.rows.add(ContentValues().apply { put(MediaStore.Images.Media.DATA, path) })

        val tab = showTab()
        // With no notebooks saved, the list already holds one item.
        assertEquals(0, tab.list().adapter!!.itemCount - 1)
        tab.click(R.id.iv_notebook_add)
        val editor = Robolectric.buildActivity(NotebookEditorActivity::class.java, shadowOf(tab.requireActivity()).nextStartedActivity).setup().get()
        editor.findViewById<View>(R.id.iv_photo).performClick()
        val request = shadowOf(editor).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, request.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.rv)
        // Two rows give one item, because the missing file is left out.
        assertEquals(1, grid.adapter!!.itemCount)
        grid.child(0, R.id.iv_image).performClick()
        picker.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals(9001, shadowOf(picker).resultCode)
        // The picker must answer with result code 9001. The test hands that code and the picker's
        // result intent to the editor as the system would.
        shadowOf(editor).receiveResult(request.intent, 9001, shadowOf(picker).resultIntent)
        editor.findViewById<EditText>(R.id.et_text).setText("海边")
        editor.findViewById<View>(R.id.tv_save).performClick()
        assertTrue(editor.isFinishing)

        // DataCenter must hold exactly one notebook, with the typed text and the picked file's
        // path.
        assertEquals(listOf("海边:" + photo.absolutePath), DataCenter.notebooks().map { it.text + ":" + it.photo })
        assertEquals(1, tab.list().adapter!!.itemCount)
        // A newly built tab shows the same count, so the list is loaded from DataCenter rather
        // than kept by the first fragment.
        assertEquals(1, showTab().list().adapter!!.itemCount)
    }

    @Test
    fun editModeSelectsSelectsAllAndDeletesTheChecked() {
        // Three notebooks are saved first, each with a fresh id from DataCenter.ids().
        for (text in listOf("一", "二", "三")) DataCenter.save(NotebookItem(ids = DataCenter.ids(), photo = "/p/$text.jpg", text = text))
        val tab = showTab()
        tab.click(R.id.tv_delete)
        // Delete outside edit mode, with nothing checked, only shows a toast.
        assertEquals("请选择要删除的照相", ShadowToast.getTextOfLatestToast())
        tab.click(R.id.iv_notebook_edit)
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.ly_edit_funciton).visibility)
        assertEquals("取消", tab.text(R.id.iv_notebook_edit))
        tab.list().child(0, R.id.iv_itemcheck).performClick()
        assertEquals("已选1个", tab.text(R.id.tv_selector_number))
        tab.click(R.id.iv_all_selector)
        assertEquals("已选3个", tab.text(R.id.tv_selector_number))
        // After select all, the button's icon must be the one created from R.mipmap.iv_select_all.
        assertEquals(R.mipmap.iv_select_all, shadowOf(tab.requireView().findViewById<android.widget.ImageView>(R.id.iv_all_selector).drawable).createdFromResId)
        // Unchecking position 1 leaves positions 0 and 2 checked, so only the notebook at position
        // 1 survives the delete.
        tab.list().child(1, R.id.iv_itemcheck).performClick()
        assertEquals("已选2个", tab.text(R.id.tv_selector_number))
        Thread.sleep(2100)
        tab.click(R.id.tv_delete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm).performClick()
        assertEquals(listOf("二"), DataCenter.notebooks().map { it.text })
        // The delete leaves edit mode and shrinks the list to the one remaining notebook.
        assertEquals("编辑", tab.text(R.id.iv_notebook_edit))
        assertEquals(1, tab.list().adapter!!.itemCount)
    }

    @Test
    fun thePickersConfirmWithNothingChosenStays() {
        // The picker is built with no intent. Confirming with nothing chosen must show the toast
        // and keep the picker open.
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java).setup().get()
        picker.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        assertEquals(false, picker.isFinishing)
    }
}
