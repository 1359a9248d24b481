/*
 * Lets the user pick one image from the device's media store, or take a new one with the camera
 * screen, and then forwards the chosen path to a compose or edit screen chosen by the "type"
 * extra. initView builds a 4-column grid whose first entry is a camera item, and it loads images
 * only once storage permissions are held; otherwise a permission dialog runs first. A child click
 * on a grid entry either toggles a single selection, which checkedMap, selectedPaths and the
 * adapter hold together, or starts the camera flow. That flow passes through camera permission
 * and, on Android 11 and later, all-files access. A camera result is added to the media store and
 * selected, the grid reloads after a delay, and the confirm button sends the selection on.
 */
package com.dalnotra.uilla.hhsnna.cccam

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.widget.dialog.ConfirmDialog
import app.widget.dialog.PermissionDialog
import app.location.util.ClickHelper
import app.location.util.StatusBarHelper
import app.location.util.PermissionUtils
import app.location.util.SpHelper
import app.location.util.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.qs.camera.shaoguang.R
import com.tbruyelle.rxpermissions2.RxPermissions
import app.widget.dialog.TipDialog
import com.dalnotra.uilla.ocr.ComicCameraActivity
import com.dalnotra.uilla.hhsnna.display.PictureComposeActivity
import com.dalnotra.uilla.hhsnna.display.PictureEditActivity
import com.dalnotra.uilla.sssf.BaseActivity
import org.greenrobot.eventbus.EventBus
import java.io.File

class ImagePickerActivity : BaseActivity() {
    /**
     * Read from the "isCameraToGallery" extra. When true, the string event "111" is posted on
     * EventBus both when the camera entry is tapped and after a confirmed selection.
     */
    var cameraToGallery: Boolean = false
    var adapter: ImagePickerAdapter? = null
    private var tipDialog: TipDialog? = null
    private var permissionDialog: PermissionDialog? = null
    /**
     * Request code for the camera screen and the only code whose result is treated as a photo;
     * 1001 is used separately for the all-files settings screen.
     */
    val cameraRequestCode = 1
    /**
     * Read from the intent with 1 as the default. It picks the destination screen in initData and
     * the button label after a camera result, and it is passed to the adapter.
     */
    var type = 1
    /**
     * The same list instance is handed to the adapter, so loadImages refills it in place and then
     * only has to notify the adapter.
     */
    private val items = ArrayList<ImageItem>()
    /**
     * Keyed by adapter position. It never holds more than one entry, because every path that adds
     * an entry clears the map first.
     */
    val checkedMap: MutableMap<Int, Boolean> = LinkedHashMap()
    val imagePaths: MutableList<String> = ArrayList()
    /**
     * The confirm handler forwards only index 0, so at most one path is ever used.
     */
    val selectedPaths: MutableList<String> = ArrayList()
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)

    /**
     * Holds only views that were found; ids that return null are looked up again on the next call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Keeps single selection. Example: with position 3 selected, tapping position 5 clears all
     * three stores, marks 5 and records its url. Tapping position 5 again clears everything and
     * leaves nothing selected.
     */
    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val data = adapter.data[position] as ImageItem
        when (view.id) {
            R.id.iv_sel -> {
                if (checkedMap.containsKey(position)) {
                    checkedMap.clear()
                    this.adapter!!.clearSelection()
                    selectedPaths.clear()
                    // Only the tapped row needs repainting, since it was the only checked one.
                    adapter.notifyItemChanged(position)
                } else {
                    checkedMap.clear()
                    this.adapter!!.clearSelection()
                    selectedPaths.clear()
                    checkedMap[position] = true
                    selectedPaths.add(data.url)
                    this.adapter!!.setChecked(position, true)
                    // A full refresh is needed because the previously checked row, wherever it is,
                    // must lose its mark too.
                    adapter.notifyDataSetChanged()
                }
            }
            R.id.cl_camera -> {
                if (cameraToGallery) {
                    // Posted before any permission check, so it goes out even if the camera never
                    // opens.
                    EventBus.getDefault().post("111")
                }
                if (PermissionUtils.hasPermissions(cameraPermissions, this)) {
                    launchCamera()
                } else {
                    requestCameraPermissions()
                }
            }
        }
    }

    /**
     * dialog and which are not used; the outcome arrives in onActivityResult under requestCode.
     */
    private fun openAllFilesAccessSettings(requestCode: Int, dialog: DialogInterface, which: Int) {
        val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
        startActivityForResult(intent, requestCode)
    }

    /**
     * On Android 11 and later without all-files access, callback is not run. The user is sent to
     * settings, and the follow-up happens in onActivityResult for code 1001, which opens the
     * camera itself. Below Android 11, or with access already granted, callback runs at once.
     */
    private fun checkStoragePermission(requestCode: Int = 1001, callback: (() -> Unit)? = null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                AlertDialog.Builder(this)
                    .setMessage("本程序需要您同意允许访问所有文件权限")
                    .setPositiveButton("确定") { dialog, which ->
                        openAllFilesAccessSettings(requestCode, dialog, which)
                    }
                    .show()
            } else {
                callback?.invoke()
            }
        } else {
            callback?.invoke()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null intent or a missing "imageUri" extra leaves the grid and selection untouched.
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK ) {
            if(data!=null){
                val path = data.getStringExtra("imageUri")
                path?.let {
                    //OPPO、小米 Android 10 及以上不手动插入媒体库
                    if (!(android.os.Build.MANUFACTURER.toUpperCase() == "OPPO" && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                        && !(android.os.Build.MANUFACTURER.toUpperCase() == "XIAOMI" && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)) {
                        // Insert failures are swallowed, so the scan broadcast below is still
                        // sent.
                        try {
                            val values = ContentValues()
                            values.put(MediaStore.Images.Media.DATA, it)
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                            this.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) }
                        catch (e: Exception) {}
                    }
                    // Asks the media scanner to index the file, so the new photo can appear in the
                    // next media store query.
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$it")))
                    // The reload waits 1000 ms so the media store can pick up the new file. The
                    // selection state set below outlives the reload, because loadImages does not
                    // touch checkedMap, selectedPaths or the adapter's checks.
                    Handler().postDelayed({
                        checkStorageAndLoad()
                    },1000)
                    adapter!!.clearSelection()
                    imagePaths.clear()
                    selectedPaths.clear()
                    checkedMap.clear()
                    // Position 1 is the first image, since loadImages always puts the camera entry
                    // at index 0.
                    checkedMap[1] = true
                    // For type 7 the path goes to imagePaths and the label shows step 1 of 2.
                    // Every other type puts it in selectedPaths, where the confirm button reads
                    // it.
                    if(type==7){
                        imagePaths.add(it)
                        adapter!!.setChecked(1, true)
                        findViewCached<TextView>(R.id.tv_sure)!!.text = "下一步1/2"
                    }else{
                        selectedPaths.add(it)
                        adapter!!.setChecked(1, true)
                        findViewCached<TextView>(R.id.tv_sure)!!.text = "下一步"
                    }
                    adapter?.notifyItemChanged(1)
                }
            }

        }
        // Return from the all-files settings screen. resultCode is ignored and the permission is
        // read again instead. If access is now held, the camera opens with cameraRequestCode.
        if (requestCode == 1001) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                ToastUtil.show("无法使用文件权限")
            }else{
                val intent = Intent(this@ImagePickerActivity, ComicCameraActivity::class.java)
                intent.putExtra("isTake",true)
                this.startActivityForResult(intent, cameraRequestCode)
            }
        }
    }

    /**
     * Runs from the delayed reload after a camera result, so permissions are checked again before
     * the media store is queried.
     */
    private fun checkStorageAndLoad() {
        if (!PermissionUtils.hasPermissions(storagePermissions, this)) {
            showPermissionDialog()
        } else {
            loadImages(this)
        }
    }

    @SuppressLint("CheckResult")
    private fun showPermissionDialog() {
        // One dialog instance is shared with the camera permission flow. Only the listener and
        // mode are replaced, so the most recent caller's listener is the one that runs on confirm.
        if (permissionDialog == null) {
            permissionDialog = PermissionDialog(this)
        }
        permissionDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener{
            override fun onConfirm() {
                // requestEach emits once per permission, so with two storage permissions
                // loadImages or showActionDialog can run up to twice.
                RxPermissions(this@ImagePickerActivity)
                        .requestEach(*storagePermissions)
                        .subscribe { permission ->
                            if (permission.granted) {
                                loadImages(this@ImagePickerActivity)
                            } else {
                                var action = 1
                                // Action 1 means the rationale may still be shown, so the storage
                                // dialog is offered again. Action 2 means the user chose not to be
                                // asked again, so the confirm goes to the all-files access
                                // request.
                                if (!permission.shouldShowRequestPermissionRationale) {
                                    action = 2
                                }
                                showActionDialog(action)
                            }
                        }
            }
        })
        permissionDialog!!.show()
        // The mode is set after show, on the same instance that was just shown.
        permissionDialog!!.setMode(0)
    }

    /**
     * Rebuilds items as the camera entry followed by existing image files, in reversed cursor
     * order. It returns the accepted paths in cursor order, or null when the cursor is null or
     * empty; in that case items holds only the camera entry and the adapter is not notified.
     */
    private fun loadImages(context: Context) :List<String>?{
        items.clear()
        items.add(ImageItem(4))
        val path = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        // With null projection, selection and sort, every column and every row come back in the
        // provider's default order.
        val cursor = contentResolver.query(path, null, null, null, null)
        val imagePaths = ArrayList<String>()
        cursor?.use {
            if (it.count > 0) {
                while (it.moveToNext()) {
                    val index = it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    val imgPath = it.getString(index)
                    // Example: "/x/a.JPG" gives "jpg". A path with no dot gives lastIndexOf -1, so
                    // the whole lowercased path becomes the suffix and fails the filter.
                    val suffix = imgPath.substring(imgPath.lastIndexOf(".") + 1, imgPath.length).toLowerCase()
                    if (suffix =="jpg" || suffix == "png" || suffix=="jpeg" || suffix=="bmp") {
                        val file = File(imgPath)
                        // Media store rows whose file no longer exists on disk are skipped.
                        if (file.exists()) {
                            imagePaths.add(imgPath)
                        }
                    }
                }
                // Reversing puts the cursor's last rows first in the grid, right after the camera
                // entry.
                val sortImagePaths = imagePaths.reversed()
                for (path in sortImagePaths) {
                    items.add(ImageItem(path, 1))
                }
                adapter?.notifyDataSetChanged()
                return imagePaths
            }
        }
        return null
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTopPadding(this, findViewCached<LinearLayout>(R.id.rl)!!)
        StatusBarHelper.setup(this)
        type = intent.getIntExtra("type",1)
        intent.getStringExtra("again")
        cameraToGallery =  intent.getBooleanExtra("isCameraToGallery",false)
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.orientation = GridLayoutManager.VERTICAL
        findViewCached<RecyclerView>(R.id.rv)!!.layoutManager = layoutManager
        // With no item animator, the notify calls redraw rows without the default change
        // animation.
        findViewCached<RecyclerView>(R.id.rv)!!.setItemAnimator(null)

        // The adapter receives the same items list that loadImages fills.
        adapter = ImagePickerAdapter(this, items, type)
        findViewCached<RecyclerView>(R.id.rv)!!.adapter = adapter
        if (!PermissionUtils.hasPermissions(storagePermissions, this)) {
            showPermissionDialog()
        } else {
            loadImages(this)
        }
        // View type 2 spans 3 of the 4 columns; type 1 and every other type span one.
        adapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                // 类型 2 的条目占 3 列，其余占 1 列
                return when (viewType) {
                    1 -> 1
                    2 -> 3
                    else -> 1
                }
            }
        })
        // Routes selection toggles and camera entry taps, matched by child view id, to
        // onItemChildClick.
        adapter!!.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(adapter, view, position)
        }
    }

    override fun getLayoutId(): Int =
        R.layout.activity_imagepiker_layout

    override fun initData() {
        findViewCached<ImageView>(R.id.iv_close)!!.setOnClickListener {
            finish()
        }
        // The debounced click sends the single selected path on. Types 1, 3, 23 and 11 go to the
        // compose screen, types 8 and 10 go to the edit screen, and any other type does nothing
        // even with a selection.
        ClickHelper.bindDebouncedClick(findViewCached<TextView>(R.id.tv_sure)!! , object : ClickHelper.ClickCallback{
            override fun onClick() {
                if(selectedPaths.size>0){
                    when(type){
                        1->{
                            val intent = Intent(this@ImagePickerActivity, PictureComposeActivity::class.java)
                            intent.putExtra("type",type)
                            intent.putExtra("imageUri",selectedPaths[0])
                            startActivity(intent)
                            // finish is called before the event is posted, but the post still runs
                            // in this handler.
                            finish()
                            if(cameraToGallery){
                                EventBus.getDefault().post("111")
                            }
                        }
                        3,23,11->{
                            val intentCompose = Intent(this@ImagePickerActivity, PictureComposeActivity::class.java)
                            intentCompose.putExtra("type",type)
                            intentCompose.putExtra("imageUri",selectedPaths[0])
                            startActivity(intentCompose)
                            finish()
                            if(cameraToGallery){
                                EventBus.getDefault().post("111")
                            }
                        }
                        8->{
                            val intentRetouch = Intent(this@ImagePickerActivity, PictureEditActivity::class.java)
                            intentRetouch.putExtra("type",type)
                            intentRetouch.putExtra("imageUri",selectedPaths[0])
                            startActivity(intentRetouch)
                            finish()
                            if(cameraToGallery){
                                EventBus.getDefault().post("111")
                            }
                        }
                        10->{
                            val intent = Intent(this@ImagePickerActivity, PictureEditActivity::class.java)
                            intent.putExtra("type",type)
                            intent.putExtra("imageUri",selectedPaths[0])
                            startActivity(intent)
                            finish()
                            if(cameraToGallery){
                                EventBus.getDefault().post("111")
                            }
                        }
                    }
                }else{
                    ToastUtil.show("未选择照片")
                }
            }
        })
    }

    /**
     * A new dialog in mode 1 is created on every call and replaces any stored one; its confirm
     * requests all-files access rather than camera permission.
     */
    private fun showCameraTipDialog() {
        tipDialog = TipDialog(this, 1)
        tipDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                PermissionUtils.requestAllFilesAccess(this@ImagePickerActivity)
            }
        })
        tipDialog!!.show()
    }

    /**
     * Called after a storage permission is denied, with the action computed in
     * showPermissionDialog.
     */
    private fun showActionDialog(action: Int) {
        // The dialog is reused if it already exists, even one created by showCameraTipDialog
        // with mode 1. Only the listener is replaced.
        if (tipDialog == null) {
            tipDialog = TipDialog(this, 2)
        }
        tipDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                if (action == 1) {
                    showPermissionDialog()
                } else {
                    PermissionUtils.requestAllFilesAccess(this@ImagePickerActivity)
                }
            }
        })
        tipDialog!!.show()
    }
    /**
     * On the first use, while the stored flag is unset, an explanation dialog in mode 1 comes
     * before the system request. The flag is saved only on confirm, so a dismissed dialog appears
     * again next time. After that, the method only checks the permission and falls back to the tip
     * dialog.
     */
    @SuppressLint("CheckResult")
    private fun requestCameraPermissions() {
        if (!SpHelper.getBoolean("isHomeFragmentReqPer2")) {
            if (permissionDialog == null) {
                permissionDialog = PermissionDialog(this)
            }
            permissionDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener{
                override fun onConfirm() {
                    SpHelper.put("isHomeFragmentReqPer2",true)
                    RxPermissions(this@ImagePickerActivity)
                            .requestEach(*cameraPermissions)
                            .subscribe { permission ->
                                if (permission.granted) {
                                    launchCamera()
                                } else {
                                    showCameraTipDialog()
                                }
                            }
                }
            })
            permissionDialog!!.show()
            permissionDialog!!.setMode(1)
        }else {
            if (PermissionUtils.hasPermissions(cameraPermissions, this)) {
                launchCamera()
            } else {
                showCameraTipDialog()
            }
        }
    }
    /**
     * Both branches start the camera screen with the "isTake" extra and cameraRequestCode. On
     * Android 11 and later without all-files access, the start is deferred to the 1001 result.
     */
    private fun launchCamera(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            checkStoragePermission {
                val intent = Intent(this@ImagePickerActivity, ComicCameraActivity::class.java)
                intent.putExtra("isTake",true)
                this.startActivityForResult(intent, cameraRequestCode)
            }
        } else {
            val intent = Intent(this@ImagePickerActivity, ComicCameraActivity::class.java)
            intent.putExtra("isTake",true)
            this.startActivityForResult(intent, cameraRequestCode)
        }
    }

    /**
     * The cast is unchecked. A caller asking for the wrong view type gets a ClassCastException
     * where the result is used, not here.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T?
    }
}
