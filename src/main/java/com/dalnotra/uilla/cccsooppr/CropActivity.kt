/*
 * Loads the picture from the path in the "imageUri" extra. On confirm it cuts a centred square
 * from it, saves that to the gallery through FileUtil and finishes with result 200.
 */
package com.dalnotra.uilla.cccsooppr

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import app.location.util.FileUtil
import app.location.util.StatusBarHelper
import app.location.util.ToastUtil
import com.dalnotra.uilla.sssf.BaseActivity
import com.qs.camera.shaoguang.R

/** Crops the picture "imageUri" to the square frame in its middle (4/5 of its shorter side), saves it to the gallery and returns 200. */
class CropActivity : BaseActivity() {
    private var bitmap: Bitmap? = null

    override fun getLayoutId(): Int = R.layout.activity_crop

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTopPadding(this, findViewById(R.id.rl_top))
        StatusBarHelper.setup(this)
        bitmap = BitmapFactory.decodeFile(intent.getStringExtra("imageUri"))
        findViewById<ImageView>(R.id.iv_crop).setImageBitmap(bitmap)
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<android.view.View>(R.id.tv_crop_confirm).setOnClickListener { crop() }
    }

    override fun initData() {}

    private fun crop() {
        // A picture that failed to decode only toasts here, and the screen stays open.
        val source = bitmap ?: return ToastUtil.show("图片读取失败")
        // Integer maths: a 1000 × 1500 picture gives side 800, cut at x 100 and y 350.
        val side = minOf(source.width, source.height) * 4 / 5
        val cropped = Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)
        // After a failed save the screen stays open and no result is set.
        if (FileUtil.saveBitmapToGallery(cropped, this) == null) return ToastUtil.show("保存失败")
        ToastUtil.show("已保存到相册")
        setResult(200)
        finish()
    }
}
