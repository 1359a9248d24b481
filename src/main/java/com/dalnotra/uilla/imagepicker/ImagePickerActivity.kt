/*
 * Shows the device's stored images in a four-column grid, lets the user pick one, and returns its
 * file path to the calling screen. `initView` builds the grid and an `ImageAdapter` over the
 * shared `imageItems` list, then loads images at once if storage permissions are held, or first
 * asks for them through `PermissionDialog` and RxPermissions. `queryImages` refills `imageItems`
 * from MediaStore and notifies the adapter. Taps on an image keep a single selection in
 * `selectedPositions` and `selectedPaths`, and the confirm button sends back the first path under
 * the key "imageUri" with result code 9001.
 */
package com.dalnotra.uilla.imagepicker

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.widget.dialog.ConfirmDialog
import app.widget.dialog.PermissionDialog
import app.location.util.ClickHelper
import app.location.util.PermissionUtils
import app.location.util.StatusBarHelper
import app.location.util.ToastUtil
import com.dalnotra.uilla.hhsnna.cccam.ImageItem
import com.qs.camera.shaoguang.R
import com.dalnotra.uilla.sssf.BaseActivity
import java.io.File
import com.tbruyelle.rxpermissions2.RxPermissions
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import app.widget.dialog.TipDialog

class ImagePickerActivity : BaseActivity() {
    /**
     * Set in `initView`; `queryImages` reaches it only through a safe call, so a query that runs
     * before the adapter exists fills the list without a refresh.
     */
    var imageAdapter: ImageAdapter? = null
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    val imageItems = mutableListOf<ImageItem>()
    /**
     * Keys are adapter positions; the click handler clears the map before adding, so it holds at
     * most one entry.
     */
    var selectedPositions = mutableMapOf<Int, Boolean>()
    /**
     * Parallel to `selectedPositions`, holding the tapped item's url; `confirmSelection` reads
     * only index 0.
     */
    val selectedPaths = mutableListOf<String>()
    var permissionDialog: PermissionDialog? = null
    var choiceDialog: TipDialog? = null

    val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
    )

    // Views already looked up, keyed by id
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getLayoutId() = R.layout.activity_image_picker

    override fun initData() {

        (findCachedViewById(R.id.iv_close) as ImageView).setOnClickListener {
            finish()
        }

        val tvSure = findCachedViewById(R.id.tv_sure) as TextView
        ClickHelper.bindDebouncedClick(tvSure, object : ClickHelper.ClickCallback {
            override fun onClick() {
                confirmSelection()
            }
        })

    }

    /**
     * Type 1 asks for the permissions again; any other type opens the app's system settings page.
     * The dialog is reused, but its listener is replaced on each call so it acts on the latest
     * type.
     */
    private fun showOptionDialog(type: Int) {
        if (choiceDialog == null) {
            choiceDialog = TipDialog(this, 2)
        }
        choiceDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                if (type == 1) {
                    requestStoragePermission()
                } else {
                    PermissionUtils.openAppSettings(this@ImagePickerActivity)
                }
            }
        })
        choiceDialog!!.show()
    }

    private fun confirmSelection() {
        // With nothing selected, the activity shows a toast and stays open.
        if (selectedPaths.size > 0) {
            val intent = Intent().apply {
                putExtra("imageUri", selectedPaths[0])
            }
            // The caller must check for result code 9001 and read the path from the "imageUri"
            // extra.
            setResult(9001, intent)

            finish()
        } else {
            ToastUtil.show("未选择照片")
        }

    }


    override fun initView(savedInstanceState: Bundle?) {
        val layout = findCachedViewById(R.id.rl) as LinearLayout
        StatusBarHelper.setTopPadding(this, layout)
        StatusBarHelper.setup(this)

        val layoutManager = GridLayoutManager(this, 4).apply {
            orientation = RecyclerView.VERTICAL
        }

        (findCachedViewById(R.id.rv) as RecyclerView).layoutManager = layoutManager
        (findCachedViewById(R.id.rv) as RecyclerView).setItemAnimator(null)
        imageAdapter = ImageAdapter(this, imageItems)
        (findCachedViewById(R.id.rv) as RecyclerView).adapter = imageAdapter

        // Images load straight away only when `hasPermissions` reports the whole array as held;
        // otherwise loading waits for the permission flow.
        if (!PermissionUtils.hasPermissions(permissions, this)) {
            requestStoragePermission()
        } else {
            queryImages(this)
        }

        // Item type 2 spans three columns, every other type one
        imageAdapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(
                gridLayoutManager: GridLayoutManager,
                viewType: Int,
                position: Int
            ): Int {
                return if (viewType != 1) {
                    if (viewType == 2) {
                        3
                    } else {
                        1
                    }
                } else {
                    1
                }
            }
        })

        imageAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as ImageItem
            if (view.id == R.id.iv_image) {
                // Tapping the selected cell empties the selection, and only that cell needs
                // redrawing. Tapping another cell replaces the selection, and the whole list is
                // refreshed because the previous position is no longer recorded once the map is
                // cleared.
                if (selectedPositions.containsKey(position)) {
                    selectedPositions.clear()
                    imageAdapter!!.clearSelection()
                    selectedPaths.clear()
                    adapter.notifyItemChanged(position)
                } else {
                    selectedPositions.clear()
                    imageAdapter!!.clearSelection()
                    selectedPaths.clear()
                    selectedPositions[position] = true
                    selectedPaths.add(item.url)
                    imageAdapter!!.setSelected(position, true)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }


    @SuppressLint("CheckResult")
    private fun requestStoragePermission() {
        if (permissionDialog == null) {
            permissionDialog = PermissionDialog(this)
        }
        permissionDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                // `requestEach` emits one result per requested permission, so this callback runs
                // once for each of the two, and every granted result calls `queryImages`. The
                // subscription is not kept.
                val requester = RxPermissions(this@ImagePickerActivity)
                requester.requestEach(*permissions)
                    .subscribe {
                        if (it.granted) {
                            queryImages(this@ImagePickerActivity)
                        } else if (it.shouldShowRequestPermissionRationale) {
                            showOptionDialog(1)
                        } else {
                            showOptionDialog(2)
                        }
                    }
            }
        })
        permissionDialog!!.show()
        permissionDialog!!.setMode(0);
    }


    /**
     * The return value and the grid use opposite orders. If the cursor yields A, B, C, the grid
     * shows C, B, A while the method returns [A, B, C]. It returns null when the cursor is null or
     * has no rows.
     */
    fun queryImages(context: Context): List<String>? {
        imageItems.clear()

        val imagePaths = mutableListOf<String>()
        val imageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val cursor: Cursor? =
            context.contentResolver.query(imageUri, null, null, null, null)

        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val imagePath =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                val dot = imagePath.lastIndexOf(".")
                // The suffix is lowercased, so "IMG_1.JPG" gives "jpg" and passes the filter; a
                // path with no dot makes the whole path the suffix.
                val suffix = imagePath.substring(dot + 1, imagePath.length).lowercase()
                if (suffix == "jpg" || suffix == "png" || suffix == "jpeg" || suffix == "bmp") {
                    var newFile = File(imagePath)
                    // Rows whose file no longer exists on disk are skipped.
                    if (newFile.exists()) {
                        imagePaths.add(imagePath)
                    }
                }
            }

            val orderedImagePaths = imagePaths.reversed()
            orderedImagePaths.forEach { it ->
                val item = ImageItem(it, 1)
                imageItems.add(item)
            }

            imageAdapter?.notifyDataSetChanged()

            cursor.close()

            return imagePaths
        }
        // A null or empty cursor leaves `imageItems` cleared, and the adapter is not notified.
        cursor?.close()
        return null
    }

    /**
     * Only successful lookups are cached, so an id that is not found is searched again on every
     * call. Cached views stay valid only while the content view is not replaced.
     */
    fun findCachedViewById(id: Int): View? {
        val map = viewCache
        var view = map[id]
        if (view == null) {
            view = findViewById(id)
            if (view == null) {
                return null
            }
            map[id] = view
        }
        return view
    }

}
