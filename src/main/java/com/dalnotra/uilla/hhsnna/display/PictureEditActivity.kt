/*
 * Shows a picture passed in by Uri with six modes: mode 0 is the original, and modes 1 to 5 each
 * hold a template result composed remotely. A mode tap goes through refreshPreview, which shows a
 * cached bitmap or starts composeImage. composeImage compresses the original, Base64-encodes it
 * and uploads it; on the UI thread, loadBitmapIntoSlot decodes the reply into the current mode's
 * slot. The mode field, the editBitmap and savedBitmap slots and one loading dialog are shared by
 * all these paths, and a network result is dropped unless the mode still matches the one it was
 * requested for.
 */
package com.dalnotra.uilla.hhsnna.display

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.qs.camera.shaoguang.R
import core.module.common.remote.UploadCallback
import core.module.common.remote.ImageUploader
import com.helper.common.aqi.LoadingDialog
import core.module.common.remote.dialog.SaveResultDialog
import app.location.util.BitmapCodec
import app.location.util.ClickHelper
import app.location.util.FileUtil
import app.location.util.PrefStore
import app.location.util.StatusBarHelper
import app.location.util.ToastUtil
import com.dalnotra.uilla.cccsooppr.CropActivity
import com.dalnotra.uilla.eeddiittt.ImageEditActivity
import com.dalnotra.uilla.sssf.BaseActivity
import java.io.File
import task.common.common.ImageCompressor
import task.common.common.CompressCallback

class PictureEditActivity : BaseActivity() {

    /**
     * Composed template results, one per mode 1 to 5. A null slot makes refreshPreview start a
     * composition, and makes saveCurrentImage show a failure toast for that mode.
     */
    private var editBitmap1: Bitmap? = null
    private var editBitmap2: Bitmap? = null
    private var editBitmap3: Bitmap? = null
    private var editBitmap4: Bitmap? = null
    private var editBitmap5: Bitmap? = null

    /**
     * Results that count as a mode's current picture: getImagePath hands them to the edit tools
     * and hasBitmap checks them. Slot 0 is filled by every result delivered in mode 0; slots 1 to
     * 5 are filled only when loadBitmapIntoSlot gets type 3.
     */
    private var savedBitmap0: Bitmap? = null
    private var savedBitmap1: Bitmap? = null
    private var savedBitmap2: Bitmap? = null
    private var savedBitmap3: Bitmap? = null
    private var savedBitmap4: Bitmap? = null
    private var savedBitmap5: Bitmap? = null

    /** 当前选中模式：0=原图，1~5 对应各模板按钮 */
    private var mode = 0

    /** 从 Intent 读取的 type，作为合成请求的类型参数。 */
    private var defaultType = 8

    /** 传入的原始图片 Uri */
    private var imageUri: String? = null

    /**
     * Both dialogs are created on first use and then reused for the life of the screen.
     */
    private var loadingDialog: LoadingDialog? = null
    private var saveDialog: SaveResultDialog? = null

    override fun initData() {}

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTopPadding(this, findViewById<RelativeLayout>(R.id.rl_picture_bbfx_all))

        // 读取原图 URI
        intent?.let {
            // The extra's fallback of 1 replaces the field's initial 8, so 8 remains only when
            // there is no intent.
            defaultType = it.getIntExtra("type", 1)
            imageUri = it.getStringExtra("imageUri")
        }
        // 默认显示原图
        Glide.with(this).load(imageUri)
            .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
        // 设置原图缩略图
        Glide.with(this).load(imageUri)
            .placeholder(R.mipmap.ic_picture_placeholder)
            .into(findViewById<ImageView>(R.id.iv_picture_bbfx_yuantu))

        // Starting in mode 0 highlights the original thumbnail; no composition runs until a
        // template is tapped.
        mode = 0
        updateSelectionState()

        // ========== 保存按钮 ==========
        ClickHelper.bindDebouncedClick(findViewById<TextView>(R.id.tv_picture_bbfx_save),
            object : ClickHelper.ClickCallback {
                override fun onClick() {
                    saveCurrentImage()
                }
            })

        // ========== 关闭按钮 ==========
        findViewById<ImageView>(R.id.iv_picture_bbfx_close).setOnClickListener { finish() }

        // ========== 模板选择按钮 ==========
        ClickHelper.bindDebouncedClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_yuantu),
            object : ClickHelper.ClickCallback {
                override fun onClick() {
                    // Each template button only sets mode and calls refreshPreview. The values 0
                    // to 5 must match the branches in refreshPreview, composeImage, hasBitmap,
                    // getImagePath, saveCurrentImage and loadBitmapIntoSlot.
                    mode = 0
                    refreshPreview()
                }
            })
        ClickHelper.bindDebouncedClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_liuhai),
            object : ClickHelper.ClickCallback {
                override fun onClick() {
                    mode = 1
                    refreshPreview()
                }
            })
        ClickHelper.bindDebouncedClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_changfa),
            object : ClickHelper.ClickCallback {
                override fun onClick() {
                    mode = 2
                    refreshPreview()
                }
            })
        ClickHelper.bindDebouncedClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_liuchang),
            object : ClickHelper.ClickCallback {
                override fun onClick() {
                    mode = 3
                    refreshPreview()
                }
            })
        ClickHelper.bindDebouncedClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_zengfa),
            object : ClickHelper.ClickCallback {
                override fun onClick() {
                    mode = 4
                    refreshPreview()
                }
            })
        ClickHelper.bindDebouncedClick(findViewById<RelativeLayout>(R.id.rl_picture_bbfx_zhifa),
            object : ClickHelper.ClickCallback {
                override fun onClick() {
                    mode = 5
                    refreshPreview()
                }
            })

        // ========== 编辑类工具按钮 ==========
        ClickHelper.bindDebouncedClick(findViewById<TextView>(R.id.tv_crop),
            object : ClickHelper.ClickCallback {
                override fun onClick() {
                    // All editor screens are started with request code 100 and get the path from
                    // getImagePath. That path is the original Uri unless the current mode has a
                    // saved bitmap; an editBitmap result alone is not passed on.
                    val intent = Intent(this@PictureEditActivity, CropActivity::class.java)
                    intent.putExtra("crop_type", 1)
                    intent.putExtra("imageUri", getImagePath())
                    startActivityForResult(intent, 100)
                }
            })

        ClickHelper.bindDebouncedClick(findViewById<TextView>(R.id.tv_decal),
            object : ClickHelper.ClickCallback {
                override fun onClick() {
                    val intent = Intent(this@PictureEditActivity, ImageEditActivity::class.java)
                    intent.putExtra("edit_type", 2)
                    intent.putExtra("imageUri", getImagePath())
                    startActivityForResult(intent, 100)
                }
            })

        ClickHelper.bindDebouncedClick(findViewById<TextView>(R.id.tv_text),
            object : ClickHelper.ClickCallback {
                override fun onClick() {
                    val intent = Intent(this@PictureEditActivity, ImageEditActivity::class.java)
                    intent.putExtra("edit_type", 1)
                    intent.putExtra("imageUri", getImagePath())
                    startActivityForResult(intent, 100)
                }
            })

        ClickHelper.bindDebouncedClick(findViewById<TextView>(R.id.tv_pint),
            object : ClickHelper.ClickCallback {
                override fun onClick() {
                    val intent = Intent(this@PictureEditActivity, ImageEditActivity::class.java)
                    intent.putExtra("edit_type", 3)
                    intent.putExtra("imageUri", getImagePath())
                    startActivityForResult(intent, 100)
                }
            })

        ClickHelper.bindDebouncedClick(findViewById<TextView>(R.id.tv_znbm),
            object : ClickHelper.ClickCallback {
                override fun onClick() {
                    // Once the current mode has a saved result, this button does nothing, so later
                    // taps start no second request. composeWithType shows no dialog of its own,
                    // hence the explicit call before it.
                    if (!hasBitmap()) {
                        showLoadingDialog()
                        composeWithType(3)
                    }
                }
            })
    }

    // ========== 模板切换 ==========

    private fun updateSelectionState() {
        // Exactly one selection marker is visible for modes 0 to 5; any other mode value hides all
        // six.
        findViewById<View>(R.id.view_select_0).visibility =
            if (mode == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility =
            if (mode == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility =
            if (mode == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility =
            if (mode == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility =
            if (mode == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility =
            if (mode == 5) View.VISIBLE else View.GONE
    }

    /**
     * 切换模板：更新选择高亮，显示缓存或触发合成
     */
    private fun refreshPreview() {
        // The highlight update and preview reset run before the branch, so they happen even when a
        // cached bitmap is shown right after.
        reloadPreview()
        when (mode) {
            0 -> Glide.with(this).load(imageUri)
                .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            // A null slot means no result has arrived for this template on this screen, including
            // one dropped because the mode changed before it returned.
            1 -> if (editBitmap1 == null) composeImage() else
                Glide.with(this).load(editBitmap1)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            2 -> if (editBitmap2 == null) composeImage() else
                Glide.with(this).load(editBitmap2)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            3 -> if (editBitmap3 == null) composeImage() else
                Glide.with(this).load(editBitmap3)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            4 -> if (editBitmap4 == null) composeImage() else
                Glide.with(this).load(editBitmap4)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            5 -> if (editBitmap5 == null) composeImage() else
                Glide.with(this).load(editBitmap5)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
        }
    }

    // ========== 图像合成 ==========

    private fun composeImage() {
        // Captured before any async work so the callback can tell whether the user has moved on.
        // For example, a mode 2 request that returns after a tap on mode 4 is discarded and
        // editBitmap2 stays null, so going back to mode 2 composes again.
        val requestMode = mode
        showLoadingDialog()
        // Maps the mode to the template value sent with the upload: modes 1 to 4 send 0 to 3 and
        // mode 5 sends 901. Any other mode gets an empty value, which is turned into a failure
        // below; that also closes the dialog just shown.
        val typeValue = when (mode) {
            1 -> "0"
            2 -> "1"
            3 -> "2"
            4 -> "3"
            5 -> "901"
            else -> ""
        }
        if (typeValue.isEmpty()) {
            finishCompose(false)
            return
        }
        // This path always compresses the original Uri, never a saved result, at compression level
        // 4.
        val compressor = ImageCompressor.create(this, FileUtil.toFile(imageUri))
        compressor.setLevel(4)
        compressor.execute(object : CompressCallback {
            override fun onSuccess(file: File?) {
                // Runs inside the compressor's callback; a null file passes a null path to
                // readFileBytes.
                val imageB64 = BitmapCodec.encode(FileUtil.readFileBytes(file?.absolutePath))
                // The intent's defaultType is the request type here, and the template choice
                // travels as typeValue.
                ImageUploader().upload(
                    defaultType, imageB64, "", "", -1, typeValue,
                    object : UploadCallback {
                        override fun onSuccess(result: String) {
                            runOnUiThread {
                                finishCompose(true)
                                // The result fills the slot of the mode it was requested for, and
                                // is dropped when the mode changed meanwhile. Passing defaultType
                                // means the result is also stored as saved only when the intent's
                                // type is 3.
                                if (mode == requestMode) loadBitmapIntoSlot(result, defaultType)
                            }
                        }

                        override fun onFailure() {
                            // Upload and compression failures end the same way: a failure toast
                            // and the dialog closed, with the slot left null.
                            runOnUiThread { finishCompose(false) }
                        }
                    })
            }

            override fun onError(error: Throwable?) {
                runOnUiThread { finishCompose(false) }
            }

            override fun onStart() {}
        })
    }

    /** 合成结束：失败时提示，并关闭加载框 */
    private fun finishCompose(success: Boolean) {
        // A request that ends after the screen is gone changes nothing.
        if (isDestroyed) return
        // No toast on success; the caller shows the result right after this returns.
        if (!success) ToastUtil.show("合成失败")
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    // ========== 保存处理 ==========

    /** 当前模式下是否已有编辑后的 Bitmap */
    private fun hasBitmap(): Boolean = when (mode) {
        // Reads the saved slots, not the editBitmap ones, so a template from composeImage counts
        // only when it was also stored as saved.
        0 -> savedBitmap0 != null
        1 -> savedBitmap1 != null
        2 -> savedBitmap2 != null
        3 -> savedBitmap3 != null
        4 -> savedBitmap4 != null
        5 -> savedBitmap5 != null
        else -> false
    }

    /** 保存当前图片：原图直接保存，模板图先存为文件再保存 */
    private fun saveCurrentImage() {
        when (mode) {
            0 -> {
                // 原图模式：有智能处理结果（savedBitmap0）时保存它，否则从 imageUri 读取并保存
                val bitmap = savedBitmap0 ?: FileUtil.toBitmap(FileUtil.readFileBytes(imageUri))
                val savePath = FileUtil.saveBitmapToGallery(bitmap, this)
                // The media scanner broadcast lets the new file appear in gallery apps; the save
                // dialog is shown whatever path came back.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$savePath")))
                showSaveDialog()
            }
            1 -> saveBitmapToGallery(editBitmap1)
            2 -> saveBitmapToGallery(editBitmap2)
            3 -> saveBitmapToGallery(editBitmap3)
            4 -> saveBitmapToGallery(editBitmap4)
            5 -> saveBitmapToGallery(editBitmap5)
        }
    }

    /** 获取当前模式对应的图片路径：有结果图时存为临时文件并返回其路径，否则回退到原图 URI */
    private fun getImagePath(): String {
        // Each call with a saved bitmap writes a new temporary file, so every edit-tool tap makes
        // one. In mode 3, for example, a set savedBitmap3 yields that temp file's path, and a null
        // one yields the imageUri string.
        when (mode) {
            0 -> {
                val bitmap = savedBitmap0
                return if (bitmap != null) FileUtil.saveTempImage(bitmap).absolutePath
                else imageUri.toString()
            }
            1 -> {
                val bitmap = savedBitmap1
                return if (bitmap != null) FileUtil.saveTempImage(bitmap).absolutePath
                else imageUri.toString()
            }
            2 -> {
                val bitmap = savedBitmap2
                return if (bitmap != null) FileUtil.saveTempImage(bitmap).absolutePath
                else imageUri.toString()
            }
            3 -> {
                val bitmap = savedBitmap3
                return if (bitmap != null) FileUtil.saveTempImage(bitmap).absolutePath
                else imageUri.toString()
            }
            4 -> {
                val bitmap = savedBitmap4
                return if (bitmap != null) FileUtil.saveTempImage(bitmap).absolutePath
                else imageUri.toString()
            }
            5 -> {
                val bitmap = savedBitmap5
                return if (bitmap != null) FileUtil.saveTempImage(bitmap).absolutePath
                else imageUri.toString()
            }
        }
        // Reached only for a mode outside 0 to 5.
        return imageUri.toString()
    }

    /** Bitmap 保存到相册并记录到模板列表 */
    private fun saveBitmapToGallery(bitmap: Bitmap?) {
        try {
            if (bitmap != null) {
                val filePath = FileUtil.saveBitmapToGallery(bitmap, this)
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/commic")
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$filePath")))
                // Prepending keeps the stored history newest first; an empty stored list is
                // replaced by a fresh list holding only this path.
                var historyList: MutableList<String> = PrefStore.getInstance().getDataList<String>("templates")
                if (historyList.size > 0) {
                    // A null path from saveBitmapToGallery throws here and is reported by the catch below
                    // as a save failure.
                    historyList.add(0, filePath!!)
                } else {
                    historyList = ArrayList()
                    historyList.add(filePath!!)
                }
                PrefStore.getInstance().putDataList("templates", historyList)
                showSaveDialog()
            } else {
                // Reached when the current template has no composed result yet.
                ToastUtil.show("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception from writing the file, broadcasting or the preference store ends in
            // this toast instead of a crash.
            ToastUtil.show("保存失败")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_picture_edit

    /** 以指定类型对当前图片发起合成，结果写入当前模式的槽位并刷新预览。 */
    private fun composeWithType(type: Int) {
        val requestMode = mode
        // Unlike composeImage, this compresses the current mode's saved bitmap when one exists,
        // via getImagePath, so smart processing builds on an earlier result.
        val compressor = ImageCompressor.create(this, FileUtil.toFile(getImagePath()))
        compressor.setLevel(4)
        compressor.execute(object : CompressCallback {
            override fun onSuccess(file: File?) {
                // Encodes with the platform Base64 without line breaks, whereas composeImage uses
                // BitmapCodec.
                val imageB64 = android.util.Base64.encodeToString(FileUtil.readFileBytes(file?.absolutePath),
                    android.util.Base64.NO_WRAP)
                // The request type is the argument here and the template value is empty, the
                // reverse of composeImage.
                ImageUploader().upload(type, imageB64, "", "", -1, "",
                    object : UploadCallback {
                        override fun onSuccess(result: String) {
                            runOnUiThread {
                                finishCompose(true)
                                // The button path passes 3, so its result is always stored as
                                // saved as well as shown.
                                if (mode == requestMode) loadBitmapIntoSlot(result, type)
                            }
                        }

                        override fun onFailure() {
                            runOnUiThread { finishCompose(false) }
                        }
                    })
            }

            override fun onError(error: Throwable?) {
                runOnUiThread { finishCompose(false) }
            }

            override fun onStart() {}
        })
    }

    /** 将合成结果解码为 Bitmap，写入当前模式的槽位并显示；type 为 3 时同时记为已保存结果。 */
    private fun loadBitmapIntoSlot(base64: String?, type: Int) {
        // Glide refuses a destroyed activity.
        if (isDestroyed) return
        // Picks the slot by the mode at delivery time; both callers check first that it equals the
        // requesting mode. Mode 0 has no editBitmap slot, so it writes savedBitmap0 whatever the
        // type.
        when (mode) {
            0 -> {
                savedBitmap0 = FileUtil.toBitmap(BitmapCodec.decode(base64))
                Glide.with(this).load(savedBitmap0)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
            1 -> {
                editBitmap1 = FileUtil.toBitmap(BitmapCodec.decode(base64))
                Glide.with(this).load(editBitmap1)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
                // The saved and edit slots then point to the same bitmap object.
                if (type == 3) savedBitmap1 = editBitmap1
            }
            2 -> {
                editBitmap2 = FileUtil.toBitmap(BitmapCodec.decode(base64))
                Glide.with(this).load(editBitmap2)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
                if (type == 3) savedBitmap2 = editBitmap2
            }
            3 -> {
                editBitmap3 = FileUtil.toBitmap(BitmapCodec.decode(base64))
                Glide.with(this).load(editBitmap3)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
                if (type == 3) savedBitmap3 = editBitmap3
            }
            4 -> {
                editBitmap4 = FileUtil.toBitmap(BitmapCodec.decode(base64))
                Glide.with(this).load(editBitmap4)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
                if (type == 3) savedBitmap4 = editBitmap4
            }
            5 -> {
                editBitmap5 = FileUtil.toBitmap(BitmapCodec.decode(base64))
                Glide.with(this).load(editBitmap5)
                    .into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
                if (type == 3) savedBitmap5 = editBitmap5
            }
        }
    }

    private fun showLoadingDialog() {
        // Later compositions show the same instance again; finishCompose only dismisses it and
        // never clears the field.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog!!.show()
        } else {
            loadingDialog!!.show()
        }
    }

    private fun showSaveDialog() {
        if (saveDialog == null) saveDialog = SaveResultDialog(this)
        saveDialog!!.show()
    }

    /**
     * The shared first step of every mode tap, so the highlight follows the new mode before any
     * cached or composed image arrives.
     */
    private fun reloadPreview() {
        updateSelectionState()
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
    }
}
