/*
 * Lets the user pick between 2 and 6 images from the device's MediaStore and passes their file
 * paths to PuzzleActivity. initView sets up a three-column grid and a horizontal strip of checked
 * pictures, then shows the permission dialog. Confirming that dialog requests storage permissions,
 * and each granted result reloads allPictures and refreshes the grid. selectedPaths is shared
 * state: the grid's check click, the strip's delete listener, the loader's re-checking and the
 * launch step all read or change it. The activity finishes when PuzzleActivity returns RESULT_OK.
 */
package com.dalnotra.uilla.sdacara

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.widget.dialog.ConfirmDialog
import app.widget.dialog.PermissionDialog
import app.widget.dialog.TipDialog
import app.location.util.ClickHelper
import app.location.util.PermissionUtils
import app.location.util.StatusBarHelper
import app.location.util.SpHelper
import app.location.util.ToastUtil
import com.dmwlll.aaapptt.PictureGridAdapter
import com.dmwlll.aaapptt.CheckedPictureAdapter
import com.mmll.ddddee.PictureItem
import com.qs.camera.shaoguang.R
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dalnotra.uilla.sssf.BaseActivity

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChoosePictureActivity : BaseActivity() {
    val checkedAdapter = CheckedPictureAdapter()
    /**
     * Sent with the PuzzleActivity launch and matched again in onActivityResult.
     */
    val requestCode = 2
    /**
     * Read from the "type" extra, defaulting to 1, and handed to PictureGridAdapter in initData.
     */
    var pictureType = 1
    /**
     * The same list instance backs the grid adapter, so loadImagesFrom clears and refills it in
     * place rather than replacing it.
     */
    val allPictures = mutableListOf<PictureItem>()
    /**
     * Keeps the order of selection; the strip shows it and the puzzle intent receives it in this
     * order.
     */
    val selectedPaths = ArrayList<String>()
    val permissions = arrayOf(
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_EXTERNAL_STORAGE
    )
    var adapter: PictureGridAdapter? = null
    var permissionDialog: PermissionDialog? = null
    var tipDialog: TipDialog? = null


    override fun initView(bundle: Bundle?) {
        SpHelper.put("isFirst", true)
        SpHelper.put("isFirst2", true)
        StatusBarHelper.setTopPadding(this, findViewById<RelativeLayout>(R.id.choose_picture_rl))
        StatusBarHelper.setup(this)
        pictureType = intent.getIntExtra("type", 1)
        intent.getStringExtra("again")
        this.setCameraMode(intent.getBooleanExtra("isCameraToGallery", false))
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).layoutManager =
            GridLayoutManager(this, 3).apply {
                orientation = GridLayoutManager.VERTICAL
            }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).itemAnimator = null
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).layoutManager =
            LinearLayoutManager(this).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).itemAnimator = null
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).adapter = checkedAdapter
        showPermissionDialog()
        ClickHelper.bindDebouncedClick(findViewById<ImageView>(R.id.choose_picture_close), object :
            ClickHelper.ClickCallback {
            override fun onClick() {
                finish()
            }
        })

        ClickHelper.bindDebouncedClick(findViewById<TextView>(R.id.choose_picture_start_puzzle), object :
            ClickHelper.ClickCallback {
            override fun onClick() {
                // Only counts from 2 to 6 inclusive go on. For example, 1 or 7 selected pictures
                // show a toast and nothing is launched.
                if (selectedPaths.size < 2) {
                    ToastUtil.show("请选择至少2张图片")
                    return
                }
                if (selectedPaths.size > 6) {
                    ToastUtil.show("图片不能超过6张")
                    return
                }

                showLoading(R.string.puzzle_loading)
                // Holds the loading indicator for 1200 ms, then hides it and starts PuzzleActivity
                // with the current paths.
                GlobalScope.launch {
                    delay(1200)
                    dismissLoading()
                    val intent = Intent(this@ChoosePictureActivity, PuzzleActivity::class.java)
                    intent.putStringArrayListExtra("imageUriList", selectedPaths)
                    startActivityForResult(intent, requestCode)
                }
            }
        })
        checkedAdapter.setOnDeleteListener(object :
            CheckedPictureAdapter.OnDeleteListener {
            override fun delete(position: Int) {
                // The lookup must run before removeAt, because position indexes selectedPaths as
                // the checked strip shows it. Each selected path is expected to still be in
                // allPictures.
                val item = allPictures.find { it.url == selectedPaths[position] }
                // Throws if the path is not in allPictures.
                item!!.isChecked = false
                // Refreshes the whole grid, because position refers to the strip and the grid row
                // of this item is not known here.
                adapter!!.notifyDataSetChanged()
                selectedPaths.removeAt(position)
                checkedAdapter.setList(selectedPaths)
                findViewById<TextView>(R.id.choose_picture_selected_quantity).text =
                    "${selectedPaths.size}"
            }
        })
    }

    override fun initData() {
        adapter = PictureGridAdapter(allPictures, pictureType)
        // view type 2 spans all three columns, every other type one column
        adapter!!.setGridSpanSizeLookup { _, viewType, _ ->
            when (viewType) {
                1 -> 1
                2 -> 3
                else -> 1
            }
        }
        // Every child click first decodes the full image. A file that cannot be decoded, or one
        // taller than 3000 px (e.g. 4000 px), is rejected before any toggle, so it can be neither
        // checked nor unchecked.
        adapter!!.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as PictureItem
            val bitmap: Bitmap? = BitmapFactory.decodeFile(item.url)
            if (bitmap == null) {
                ToastUtil.show("该图片显示错误，请选择其他图片")
                return@setOnItemChildClickListener
            }
            if (bitmap.height > 3000) {
                ToastUtil.show("该图片过大，请选择其他图片")
                return@setOnItemChildClickListener
            }
            // Only the check view changes the selection; other child views fall through after the
            // decode checks.
            when (view.id) {
                R.id.choose_picture_item_check -> {
                    item.isChecked = !item.isChecked
                    if (item.isChecked) {
                        // Appending keeps the strip in selection order, and remove drops the first
                        // equal path.
                        selectedPaths.add(item.url)
                    } else {
                        selectedPaths.remove(item.url)
                    }
                    adapter.notifyItemChanged(position)
                    checkedAdapter.setList(selectedPaths)
                    // Skipped when nothing is selected, since that would scroll to position -1.
                    if (selectedPaths.size > 0) {
                        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).smoothScrollToPosition(
                            selectedPaths.size - 1
                        )
                    }
                    findViewById<TextView>(R.id.choose_picture_selected_quantity).text =
                        "${selectedPaths.size}"
                }
            }
        }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).adapter = adapter
    }

    fun setCameraMode(cameraMode: Boolean) {
    }

    override fun getLayoutId(): Int = R.layout.activity_choose_picture

    @SuppressLint("CheckResult")
    private fun showPermissionDialog() {
        // The dialog is reused across calls, but its confirm listener is replaced each time.
        if (permissionDialog == null) {
            permissionDialog = PermissionDialog(this)
        }
        permissionDialog!!.setOnConfirmListener(object :
            ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                // requestEach emits one result per permission, so with both permissions granted
                // the load and grid refresh run twice.
                RxPermissions(this@ChoosePictureActivity).requestEach(*permissions)
                    .subscribe { result ->
                        if (result.granted) {
                            loadImagesFrom(this@ChoosePictureActivity)
                            // Uses a safe call because the grid adapter only exists once initData
                            // has assigned it.
                            adapter?.setList(allPictures)
                        } else if (result.shouldShowRequestPermissionRationale) {
                            showTipDialog(1)
                        } else {
                            showTipDialog(2)
                        }
                    }
            }
        })
        permissionDialog!!.show()
        permissionDialog!!.setMode(0)
    }

    @SuppressLint("Recycle")
    private fun loadImagesFrom(context: Context): List<String>? {
        allPictures.clear()
        val imagePaths = mutableListOf<String>()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cr = context.contentResolver
        // Queries every column with no selection, so all external images are returned.
        val cursor = cr.query(uri, null, null, null, null)
        // With a null or empty cursor, allPictures stays empty because it was already cleared, and
        // null is returned.
        if (cursor == null || cursor.count <= 0) {
            cursor?.close()
            return null
        }
        while (cursor.moveToNext()) {
            // Reads the file path from the "_data" column; getColumnIndexOrThrow throws if that
            // column is absent.
            val imagePath: String = cursor.getString(cursor.getColumnIndexOrThrow("_data"))
            // The suffix is what follows the last dot, lowercased. For example, "IMG_1.JPG" gives
            // "jpg" and is kept, while "a.webp" is skipped.
            val suffix = imagePath.substringAfterLast(".").lowercase()
            when (suffix) {
                "jpg", "png", "jpeg", "bmp" -> {
                    val file = File(imagePath)
                    // Rows whose file is no longer on disk are left out.
                    if (file.exists()) {
                        imagePaths.add(imagePath)
                    }
                }
            }
        }
        cursor.close()
        // The query passes no sort order, so rows come in the provider's default order. The grid
        // shows them reversed, with the pictures still in selectedPaths checked again.
        imagePaths.reversed().forEach {
            allPictures.add(PictureItem(it, 1).apply { isChecked = it in selectedPaths })
        }
        return imagePaths
    }

    /**
     * Type 1 means the system still allows asking again, so confirming re-shows the permission
     * dialog. Any other type sends the user to the app's settings screen.
     */
    private fun showTipDialog(type: Int) {
        if (tipDialog == null) {
            tipDialog = TipDialog(this, 2)
        }
        tipDialog!!.setOnConfirmListener(object :
            ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                if (type == 1) {
                    showPermissionDialog()
                } else {
                    PermissionUtils.openAppSettings(this@ChoosePictureActivity)
                }
            }
        })
        tipDialog!!.show()
    }

    /**
     * Shows the permission dialog again each time the activity comes back to the foreground, for
     * example after returning from app settings, so the grid can be reloaded.
     */
    override fun onRestart() {
        super.onRestart()
        showPermissionDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the puzzle request closes this screen. Any other result keeps the
        // current selection.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            finish()
        }
    }
}
