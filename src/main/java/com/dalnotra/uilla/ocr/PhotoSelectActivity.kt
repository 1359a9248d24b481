/*
 * Lets the user pick images from the device's shared image store, compresses the chosen ones into
 * new JPEG files and hands them back to the calling screen as one Photo record. initView reads the
 * intent extras that set the selection mode and limit, then either loads the album right away or
 * goes through the permission dialogs and RxPermissions request before loadAlbumPhotos fills
 * photoList and the adapter. Item taps change selection flags in photoList and the running
 * selectedCount. The next-step button runs compressPhotos on a worker thread, which reports
 * progress back to the UI thread and ends in returnPhotoResult setting result code 701 and
 * finishing.
 */
package com.dalnotra.uilla.ocr

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.data.model.Photo
import com.qs.camera.shaoguang.R
import com.dalnotra.uilla.sssf.BaseActivity
import java.io.File
import java.util.Locale
import kotlin.concurrent.thread
import app.location.util.ClickHelper
import app.location.util.FileUtil
import app.location.util.PermissionUtils
import app.location.util.SpHelper
import app.location.util.StatusBarHelper
import com.tools.common.util.DateUtil
import app.location.util.ToastUtil
import task.common.common.ImageCompressor
import lib.model.bean.album.AlbumPhoto
import com.tbruyelle.rxpermissions2.RxPermissions
import app.widget.dialog.ConfirmDialog
import app.widget.dialog.PermissionDialog
import app.widget.dialog.TipDialog

class PhotoSelectActivity : BaseActivity() {
    /**
     * Read from the "isSelectorqNumber" extra; it becomes the selection limit whenever the
     * "isagin" extra is non-zero.
     */
    private var selectorNumber: Int = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_photo_select
    }

    override fun initData() {

    }

    private var permissionChecked = false
    /**
     * Chooses single or multiple selection in the item click handler, and picks the folder name
     * used in returnPhotoResult.
     */
    private var contentType = 0
    private var isAgain = 0
    private var cardType: String? = null

    //权限提示
    private var tipDialog: TipDialog? = null

    //照片列表
    private var photoList: MutableList<AlbumPhoto> = ArrayList()

    //选择照片数量
    private var selectedCount = 0

    //进度弹窗
    private var progressDialog: CompressProgressDialog? = null

    //权限提示
    private lateinit var albumDialog: PermissionDialog

    //选择照片压缩后的路径
    private var resultPaths: MutableList<String> = ArrayList()

    //最大选择数量
    var maxSelect = 20

    private val photoAdapter: PhotoAlbumAdapter by lazy {
        PhotoAlbumAdapter(this)
    }

    //相册权限
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Extras are read before the permission check, so maxSelect is final before any photo can be
     * tapped.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        intent?.let {
            contentType = it.getIntExtra("contentType", 0)
            selectorNumber= it.getIntExtra("isSelectorqNumber", 0)
            isAgain = it.getIntExtra("isagin", 0)
            // The card type sets the limit: the two-part variants and the ID card allow 2, the
            // other listed types allow 20, and an unlisted or missing type leaves the default of
            // 20.
            it.getStringExtra("cardType")?.let {
                cardType = it
                when (cardType) {
                    "卡证" -> {
                        maxSelect = 20
                    }

                    "卡证(双拼)" -> {
                        maxSelect = 2
                    }

                    "行驶证" -> {
                        maxSelect = 20
                    }

                    "驾驶证" -> {
                        maxSelect = 20
                    }

                    "护照" -> {
                        maxSelect = 20
                    }

                    "户口本" -> {
                        maxSelect = 20
                    }

                    "户口本(双拼)" -> {
                        maxSelect = 2
                    }

                    "银行卡" -> {
                        maxSelect = 20
                    }

                    "身份证" -> {
                        maxSelect = 2
                    }

                }

            }
            // A non-zero isAgain overrides the card-type limit, so with "身份证" and
            // isSelectorqNumber 1 the limit ends up 1, not 2.
            when (isAgain) {
                0 -> {
                }
                else -> {
                    maxSelect = selectorNumber
                }
            }
        }
        //顶部填充状态栏颜色
        val topView = findViewById<View>(R.id.ly_top_title)
        StatusBarHelper.setTopPadding(this, topView)

        //先判断权限，然后再调用下一步
        if (PermissionUtils.hasPermissions(permissions, this)) {
//如果有权限
            loadAlbumPhotos(this)

        } else {
//如果没权限，先检查是否第一次申请
            showAlbumOrLoad()
        }

        photoAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_selector -> {
//选择照片
                    when (contentType) {
                        // These types go through singleSelect instead of toggleSelect, and the
                        // count is set to 1 rather than tracked.
                        3,4, 5, 7,8 -> {
//这些类型只能单选
                            photoAdapter.singleSelect(position)
                            selectedCount = 1
                        }
                        //其他类型多选，选满后不能再添加
                        else -> {
                            // Once the limit is reached only taps on already selected photos get
                            // through, so deselecting still works: with maxSelect 2 and two
                            // chosen, tapping a third shows the toast, while tapping a chosen one
                            // toggles it off and the count drops to 1.
                            if (selectedCount == maxSelect
                                && photoList[position].isSelected() !=
                                true ) {

                                if(contentType!=4){
                                    ToastUtil.show(
                                        "最多支持选择${maxSelect}张"
                                    )
                                }
                            } else {
                                photoAdapter.toggleSelect(position)
                                //更新选择图片数量
                                if (photoList[position].isSelected()) {

                                    selectedCount += 1
                                } else {
                                    selectedCount -= 1
                                }
                            }
                        }

                    }
                    findViewById<TextView>(R.id.tv_selector_number).text =
                        "已选择图片${selectedCount}张"
                }

            }
        }
        // The button does nothing but show a toast while no photo is selected.
        ClickHelper.bindDebouncedClick(findViewById<TextView>(R.id.tv_next_step), object : ClickHelper.ClickCallback {
            override fun onClick() {
                if (selectedCount > 0) {
                    if (!permissionChecked) {
                        startCompressionTask()
                    }
                } else {
                    ToastUtil.show("请选择图片")
                }
            }
        })

    }

  //加载相册照片
    private fun loadAlbumPhotos(context: Context) {
        // Cleared first so that loading again, such as once per granted permission, does not add
        // the same images twice.
        photoList.clear()
        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cr = context.contentResolver
        val cursor = cr.query(imageUri, null, null, null, null)
        if (null == cursor || cursor.count <= 0) {
            try {
                val version = android.os.Build.VERSION.SDK
                if (version.toInt() >= 14) {
                } else {
                    cursor?.close()
                    return
                }
            } catch (ex: Exception) {
            }
        }
        // Each row's file path is reduced to the text after its last dot, lowercased, so
        // "IMG_1.JPG" gives "jpg" and is kept; a path with no dot yields the whole path and is
        // skipped.
        while (cursor!!.moveToNext()) {
            val filePath =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))

            val split = filePath.substring(
                filePath.lastIndexOf(".") + 1, filePath.length
            )
            val suffix = split.lowercase(Locale.getDefault())
            if (suffix == "jpg" || suffix == "png" || suffix == "jpeg" || suffix == "bmp") {
                // Rows whose file no longer exists on disk are left out of the list.
                if (File(filePath).exists()) {
                    val photo = AlbumPhoto()
                    photo.setPath(filePath)
                    photoList.add(photo)
                }
            }
        }
        cursor.close()
        try {
            val version = android.os.Build.VERSION.SDK
            if (version.toInt() >= 14) {
            } else {
                cursor?.close()
            }
        } catch (ex: Exception) {
        }
        // The adapter is attached only after photoList is filled.
        this.findViewById<RecyclerView>(R.id.rv_photo_album).adapter = photoAdapter
        photoAdapter.setList(photoList)
    }

    //更新压缩进度
    private fun updateProgress(progress: Int) {
        // Called from the worker thread, so the update is posted to the UI thread and dropped if
        // the dialog is not showing. The total is selectedCount, so the second of three written
        // files shows 2 of 3.
        runOnUiThread {
            progressDialog?.let {
                if (it.dialog?.isShowing == true) {
                    it.setProgress(progress, selectedCount)
                }
            }
        }
    }

    /**
     * On the first run the "isHomeAlbum1" flag is unset, so an explanation dialog is shown, and
     * only its confirm stores the flag and makes the system request. On later runs the album loads
     * if access was granted, otherwise the dialog pointing to settings appears.
     */
    private fun showAlbumOrLoad() {
        if (!SpHelper.getBoolean("isHomeAlbum1")) {
            // The dialog is kept across calls; only its listener is replaced each time.
            if (!::albumDialog.isInitialized) {
                albumDialog = PermissionDialog(this)
            }
            albumDialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                override fun onConfirm() {
//再次申请
                    SpHelper.put("isHomeAlbum1", true)
                    checkPermissions()
                }
            })

            albumDialog.show()
            albumDialog.setMode(0)
        } else if (PermissionUtils.hasPermissions(permissions, this)) {
            loadAlbumPhotos(this)
        } else {
            showTipDialog(2)
        }
    }

    @SuppressLint("SuspiciousIndentation")
    private fun compressPhotos() {
        // A new list per run keeps paths from an earlier run out of this result.
        resultPaths = mutableListOf()
        if (progressDialog == null) {
            progressDialog = CompressProgressDialog(this)
        }
        progressDialog?.showSafely(supportFragmentManager)
        updateProgress(0)
        // The photos are compressed on a background thread; the result goes back to the UI thread.
        thread {
            for (i in photoList.indices) {
                if (photoList[i].isSelected()) {
                    val source = photoList[i].getPath()
                    if (!source.isNullOrEmpty() && File(source).exists()) {
                        // Each output file is named by the current time in milliseconds with a
                        // .jpg ending.
                        val file = FileUtil.createImageFile(
                            this, "${System.currentTimeMillis()}.jpg"
                        )
                        ImageCompressor.create(this, File(source)).compressTo(file)

                        resultPaths.add(file.absolutePath)
                        // Progress is the number of files written so far, so when a selected photo
                        // is skipped the count stops short of selectedCount.
                        updateProgress(resultPaths.size)
                    }
                }
            }
            // The result is sent once every selected photo was looked at. Selected photos with an
            // empty path or no file on disk are skipped and add nothing to it.
            runOnUiThread {
                progressDialog?.dismiss()
                returnPhotoResult()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun checkPermissions() {
        // requestEach emits one result per requested permission, so each granted permission
        // triggers its own loadAlbumPhotos, and each denial shows the same settings dialog
        // whichever way it was denied.
        RxPermissions(this).requestEach(*permissions).subscribe { permission ->
            run {

                if (permission.granted) {
//有权限
                    loadAlbumPhotos(this)
                } else if (permission.shouldShowRequestPermissionRationale) {
//禁止申请，显示去设置界面
                    showTipDialog(2)
                } else {
//没权限，暂时拒绝
                    showTipDialog(2)
                }
            }

        }
    }

    //开始压缩
    private fun startCompressionTask() {
        compressPhotos()
    }

    private fun returnPhotoResult() {

        // The content type names the record's folder; a type outside 0 to 10 gives an empty name.
        val dir = when (contentType) {
            0 -> "文档扫描"
            1 -> "电子证件"
            2 -> "文字提取"
            3 -> "红酒识别"
            4 -> "二维码扫描"
            5 -> "格式转换"
            6 -> "拍照翻译"
            7 -> "车辆合格证识别"
            8 -> "地标识别"
            9 -> "车型识别"
            10 -> "印章识别"

            else -> {
                ""
            }
        }

        //产生一个本地的图片记录
        val currentTime = System.currentTimeMillis()
        // The record's title is the folder name followed by the current time as fourteen digits,
        // year down to second, and a missing card type is stored as an empty string.
        val photo = Photo(
            resultPaths,
            dir,
            dir + DateUtil.dateToStr(java.util.Date(currentTime), "yyyyMMddHHmmss"),
            cardType ?: "",
            0,
            currentTime
        )
        // The caller receives result code 701 with the record under the "photos" extra, and this
        // screen closes.
        val intent = Intent()
        intent.putExtra("photos", photo)
        setResult(701, intent)
        finish()
    }

    //显示权限提示框
    private fun showTipDialog(type: Int) {
        // The dialog is built once with the first type, and later calls reuse it, so their
        // argument has no effect.
        if (tipDialog == null) {
            tipDialog = TipDialog(this, type)
        }
        // The listener is set again on every call and sends the user to this app's system settings
        // page.
        tipDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
//去设置界面
                PermissionUtils.openAppSettings(this@PhotoSelectActivity)
            }
        })
        tipDialog!!.show()
    }
}
