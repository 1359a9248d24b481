/*
 * An Android screen that takes a picture path from its intent and runs it through a compressor and
 * ImageUploader to get a generated image back as base64. It then shows that image and lets the
 * user save it, pick an age and regenerate, or pass it to crop and edit screens. initView reads
 * the extras and starts generatePreview. That shows the loading dialog, compresses the file,
 * base64-encodes it and uploads it. The upload callbacks hop to the UI thread, close the dialog
 * and hand the reply to loadPicture. The field bitmap is the shared state: once set, getImagePath
 * writes it to a temp file, so later uploads and edits work on the last result instead of the
 * original.
 */
package com.dalnotra.uilla.hhsnna.display

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.qs.camera.shaoguang.R
import com.dalnotra.uilla.cccsooppr.CropActivity
import com.dalnotra.uilla.eeddiittt.ImageEditActivity
import com.dalnotra.uilla.sssf.BaseActivity

import java.io.File

import core.module.common.remote.ImageUploader
import core.module.common.remote.UploadCallback
import com.helper.common.aqi.LoadingDialog
import core.module.common.remote.dialog.AgePickerDialog
import core.module.common.remote.dialog.ComposeFailedDialog
import app.location.util.BitmapCodec
import app.location.util.ClickHelper
import app.location.util.PrefStore
import app.location.util.ToastUtil
import app.location.util.FileUtil
import app.location.util.StatusBarHelper
import com.bumptech.glide.Glide
import task.common.common.CompressCallback
import task.common.common.ImageCompressor

class PictureComposeActivity : BaseActivity() {
    /**
     * Source path from the "imageUri" extra. The first pass for types 23 and 11 compresses this
     * file, and getImagePath falls back to it while bitmap is null.
     */
    private var imagePath: String? = null
    /**
     * Latest generated image, decoded from the server's base64. It stays null until the first
     * successful upload, and saving does nothing but show an error toast while it is null.
     */
    private var bitmap: Bitmap? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * Mode from the "type" extra, default 1. It is sent as the first upload argument, picks the
     * generatePreview branch and decides the initial visibility of the age label.
     */
    private var type = 1
    /**
     * Sent with every upload. It starts from the "target_age" extra (default 5) and changes
     * through the age picker.
     */
    private var age = 5
    private var agePicker: AgePickerDialog? = null
    /**
     * Set only when a result for type 3 is loaded. After that, clicks on tv_znbm do nothing.
     */
    private var isCustom = false

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {

        StatusBarHelper.setTopPadding(
            this,
            findViewById<RelativeLayout>(R.id.rl_picture_lzpxf_all)
        )
        // Without an intent the defaults stay in place: type 1, age 5 and imagePath null.
        if (null != intent) {
            type = intent.getIntExtra("type", 1)
            age = intent.getIntExtra("target_age", 5)
            imagePath = intent.getStringExtra("imageUri")
            intent.getStringExtra("imageUri_one")
        }

        // Only type 4 shows the age label at start. A later pick in the age dialog makes it
        // visible for any type.
        if (type == 4) {
            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).text = "${age}岁的你"
            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.VISIBLE
        } else if (type == 7) {
            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.GONE
        }


        // The loading dialog opens before any click handler is bound. Glide shows the
        // original image until loadPicture replaces it.
        generatePreview()
        Glide.with(this).load(imagePath)
            .into(findViewById<ImageView>(R.id.iv_picture_lzpxf_picture))

        ClickHelper
            .bindDebouncedClick(findViewById<TextView>(R.id.tv_picture_lzpxf_age_select), object :
                ClickHelper.ClickCallback {
                override fun onClick() {
                    // A new picker is built on each tap. Choosing an age stores it, updates the
                    // label and regenerates.
                    agePicker = AgePickerDialog(this@PictureComposeActivity)
                    agePicker!!.setCallback(object : AgePickerDialog.Callback {
                        override fun onSelect(years: Int) {
                            age = years
                            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).text =
                                "${age}岁的你"
                            findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility =
                                View.VISIBLE
                            // For types other than 23 and 11 this goes through uploadImage, which
                            // uses getImagePath. Once a result exists, the previous result is sent
                            // rather than the original file.
                            generatePreview()
                        }

                        override fun cancel() {}

                    })
                    agePicker!!.show()

                    // setMode runs after show. It is 0 while age still equals the default 5, and 1
                    // otherwise.
                    if (age == 5) {
                        agePicker!!.setMode(0)
                    } else {
                        agePicker!!.setMode(1)
                    }
                }
            })


        ClickHelper
            .bindDebouncedClick(findViewById<TextView>(R.id.tv_picture_lzpxf_save), object :
                ClickHelper.ClickCallback {
                override fun onClick() {
                    // Passes whatever result exists now. Before any upload succeeds, saveImage
                    // only shows the failure toast.
                    saveImage(bitmap)
                }
            })

        // Close uses a plain listener, unlike the debounced buttons.
        findViewById<ImageView>(R.id.iv_picture_lzpxf_close).setOnClickListener {
            finish()
        }
        ClickHelper
            .bindDebouncedClick(findViewById<TextView>(R.id.tv_crop), object :
                ClickHelper.ClickCallback {
                // Crop and the three edit buttons all use request code 100 and hand over
                // getImagePath(), so the child screen gets the generated image once there is one.
                override fun onClick() {
                    val imageIntent =
                        Intent(this@PictureComposeActivity, CropActivity::class.java)
                    imageIntent.putExtra("crop_type", 1)
                    imageIntent.putExtra("imageUri", getImagePath())
                    startActivityForResult(imageIntent, 100)
                }
            })
        ClickHelper
            .bindDebouncedClick(findViewById<TextView>(R.id.tv_decal), object :
                ClickHelper.ClickCallback {
                override fun onClick() {
                    val imageIntent =
                        Intent(this@PictureComposeActivity, ImageEditActivity::class.java)
                    imageIntent.putExtra("edit_type", 2)
                    imageIntent.putExtra("imageUri", getImagePath())
                    startActivityForResult(imageIntent, 100)
                }
            })
        ClickHelper
            .bindDebouncedClick(findViewById<TextView>(R.id.tv_text), object :
                ClickHelper.ClickCallback {
                override fun onClick() {
                    val imageIntent =
                        Intent(this@PictureComposeActivity, ImageEditActivity::class.java)
                    imageIntent.putExtra("edit_type", 1)
                    imageIntent.putExtra("imageUri", getImagePath())
                    startActivityForResult(imageIntent, 100)
                }
            })
        ClickHelper
            .bindDebouncedClick(findViewById<TextView>(R.id.tv_pint), object :
                ClickHelper.ClickCallback {
                override fun onClick() {
                    val imageIntent =
                        Intent(this@PictureComposeActivity, ImageEditActivity::class.java)
                    imageIntent.putExtra("edit_type", 3)
                    imageIntent.putExtra("imageUri", getImagePath())
                    startActivityForResult(imageIntent, 100)
                }
            })
        // Type 3 hides tv_znbm, but its click handler below is still bound.
        if (type == 3) {
            findViewById<TextView>(R.id.tv_znbm).visibility = View.GONE
        }
        ClickHelper
            .bindDebouncedClick(findViewById<TextView>(R.id.tv_znbm), object :
                ClickHelper.ClickCallback {
                override fun onClick() {
                    // Needs a result and no earlier custom pass. uploadImage(3) re-sends the
                    // current result with type 3, and on success loadPicture sets isCustom, so
                    // this action works at most once.
                    if (!isCustom) {
                        if (bitmap != null) {
                            showLoading()
                            uploadImage(3)
                        }
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 200 from a child screen closes this one as well. Any other result
        // leaves it open.
        if (requestCode == 100 && resultCode == 200) finish()
    }

    private fun loadPicture(base64: String, type: Int) {

        // BitmapCodec turns the base64 into bytes, and FileUtil makes a Bitmap from them. The new
        // bitmap replaces the previous result.
        bitmap = FileUtil.toBitmap(BitmapCodec.decode(base64))
        // This is the parameter, not the field. A type 3 pass started by tv_znbm marks the image
        // as custom even when the screen's own type differs.
        if (type == 3) {
            isCustom = true
        }

        Glide.with(this).load(bitmap)
            .into(findViewById<ImageView>(R.id.iv_picture_lzpxf_picture))
    }

    private fun showLoading() {
        // One dialog is created lazily and reused, and show is called on both paths.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog!!.show()
        } else {
            loadingDialog!!.show()
        }
    }

    /**
     * On failure a ComposeFailedDialog appears first. Dismiss only runs while showing, so
     * repeated success or failure calls need no extra check.
     */
    private fun dismissLoading(success: Boolean) {
        if (!success) {
            ComposeFailedDialog(this).show()
        }
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
    }

    private fun saveImage(bitmap: Bitmap?) {
        try {
            if (null != bitmap) {
                // If this path comes back null, the path!! below throws and the catch shows the
                // save failure toast.
                val path = FileUtil.saveBitmapToGallery(bitmap, this)
                val values = ContentValues()
                values.put(MediaStore.Images.ImageColumns.DATA, path)
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/commic")
                // Asks the media scanner to index the file path so the image shows up in the
                // gallery.
                this@PictureComposeActivity.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$path")
                    )
                )
                // The new path is put at the front of the "templates" list, so the list runs
                // newest first. For example, [a, b] becomes [new, a, b]. An empty list is replaced
                // by a fresh one holding only the new path.
                var urls = PrefStore.getInstance().getDataList<String>("templates")
                if (urls.size > 0) {
                    urls.add(0, path!!);
                } else {
                    urls = arrayListOf()
                    urls.add(path!!);
                }
                PrefStore.getInstance().putDataList("templates", urls)

                ToastUtil.show("保存完成")
                // The screen closes only after a successful save. The failure branches leave it
                // open.
                finish()
            } else {
                ToastUtil.show("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.show("保存失败")
        }
    }

    private fun getImagePath(): String {
        if (bitmap != null) {
            // Writes the current result through FileUtil.saveTempImage and returns that file's
            // absolute path. Callers that need a file therefore get the generated image.
            val file = FileUtil.saveTempImage(bitmap!!)
            return file.absolutePath
        } else {
            // With no result and a null imagePath, Kotlin's toString on null returns the text
            // "null".
            return imagePath.toString()
        }
    }

    private fun generatePreview() {
        // The dialog is shown before branching. Every success, failure or compression error
        // callback below ends in dismissLoading.
        showLoading()
        // Types 23 and 11 compress the original imagePath and send "jzcartoon" as the fourth
        // upload argument. All other types go through uploadImage.
        if (type == 23 || type == 11) {
            val compressor = ImageCompressor.create(this, FileUtil.toFile(imagePath))
            compressor.setLevel(4)
            compressor.execute(object : CompressCallback {
                override fun onStart() {}
                override fun onSuccess(result: File?) {
                    // NO_WRAP keeps the encoded file on one line with no inserted line breaks. The
                    // same encoding is used in uploadImage.
                    val contentBase64 = Base64.encodeToString(
                        FileUtil.readFileBytes(result?.absolutePath),
                        Base64.NO_WRAP
                    )
                    ImageUploader().upload(
                        type,
                        contentBase64,
                        "",
                        "jzcartoon",
                        age,
                        "",
                        object : UploadCallback {
                            override fun onSuccess(base64: String) {
                                // runOnUiThread lets dismissLoading and Glide touch views
                                // whichever thread the callback arrives on.
                                runOnUiThread {
                                    dismissLoading(true)
                                    loadPicture(base64, type)
                                }
                            }

                            override fun onFailure() {
                                runOnUiThread { dismissLoading(false) }
                            }
                        })

                }

                // A compression error is handled like an upload failure and shows
                // ComposeFailedDialog.
                override fun onError(error: Throwable?) {
                    runOnUiThread { dismissLoading(false) }
                }
            })
        } else {
            uploadImage(type)
        }
    }

    private fun uploadImage(type: Int) {
        // Starts from getImagePath, so it sends the latest result when one exists, else the
        // original file.
        val compressor = ImageCompressor.create(this, FileUtil.toFile(getImagePath()))
        compressor.setLevel(4)
        compressor.execute(object : CompressCallback {
            override fun onStart() {}
            override fun onSuccess(result: File?) {
                val contentBase64 = Base64.encodeToString(
                    FileUtil.readFileBytes(result?.absolutePath),
                    Base64.NO_WRAP
                )
                ImageUploader().upload(
                    type,
                    contentBase64,
                    "",
                    "",
                    age,
                    "",
                    object : UploadCallback {
                        override fun onSuccess(base64: String) {
                            runOnUiThread {
                                dismissLoading(true)
                                // Passes the requested type, so the tv_znbm call with 3 sets
                                // isCustom on success.
                                loadPicture(base64, type)
                            }

                        }

                        override fun onFailure() {
                            runOnUiThread { dismissLoading(false) }
                        }
                    })

            }

            override fun onError(error: Throwable?) {
                runOnUiThread { dismissLoading(false) }
            }
        })

    }

    /**
     * The layout holding every view ID that initView looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_picture_compose
    }

    /**
     * Left empty; all setup happens in initView.
     */
    override fun initData() {

    }
}
