/*
 * initData decodes the paths, scales every picture to the narrowest width while keeping its aspect
 * ratio, draws them in list order into puzzle and shows it. The save button then hands puzzle to
 * FileUtil.
 */
package com.dalnotra.uilla.sdacara

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.widget.ImageView
import app.location.util.FileUtil
import app.location.util.StatusBarHelper
import app.location.util.ToastUtil
import com.dalnotra.uilla.sssf.BaseActivity
import com.qs.camera.shaoguang.R

/** Joins the chosen pictures ("imageUriList", 2 to 6) top to bottom at one width; save puts it in the gallery. */
class PuzzleActivity : BaseActivity() {
    /**
     * Stays null when the count of decoded pictures is outside 2..6.
     */
    private var puzzle: Bitmap? = null

    override fun getLayoutId(): Int = R.layout.activity_puzzle

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTopPadding(this, findViewById(R.id.rl_top))
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<android.view.View>(R.id.tv_puzzle_save).setOnClickListener { save() }
    }

    override fun initData() {
        // mapNotNull drops paths that fail to decode, so the range check counts readable pictures,
        // not paths. A missing extra gives an empty list.
        val pictures = intent.getStringArrayListExtra("imageUriList").orEmpty().mapNotNull { BitmapFactory.decodeFile(it) }
        if (pictures.size !in 2..6) return
        val width = pictures.minOf { it.width }
        // Multiplies before dividing to keep integer precision. A 1000×1500 picture at width 600
        // gets a height of 1500*600/1000 = 900.
        val heights = pictures.map { it.height * width / it.width }
        puzzle = Bitmap.createBitmap(width, heights.sum(), Bitmap.Config.ARGB_8888).also { result ->
            val canvas = Canvas(result)
            var top = 0
            pictures.forEachIndexed { i, picture ->
                canvas.drawBitmap(picture, null, Rect(0, top, width, top + heights[i]), null)
                // Each picture starts where the previous one ended, so the last one ends at
                // heights.sum(), which is the bitmap's height.
                top += heights[i]
            }
        }
        findViewById<ImageView>(R.id.iv_puzzle).setImageBitmap(puzzle)
    }

    private fun save() {
        // A null from FileUtil counts as failure; the screen then stays open and only shows the
        // toast.
        if (FileUtil.saveBitmapToGallery(puzzle, this) == null) return ToastUtil.show("保存失败")
        ToastUtil.show("已保存到相册")
        setResult(RESULT_OK)
        finish()
    }
}
