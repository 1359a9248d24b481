/*
 * Hosts one of three photo editors over a single image, chosen by the "edit_type" extra: 1 adds
 * text through CropView2, 2 places stickers on StickerView, and 3 draws with a brush on PaintView.
 * initView reads the extras, shows only the chosen editor and its bottom bar, and wires that
 * mode's horizontal picker list, whose taps are forwarded to the matching onXxxItemClick handler.
 * Each editor gets the image URI only after it is laid out. The save button asks the same editor
 * for its bitmap, writes it to the gallery, asks the media scanner to index it, then finishes with
 * result 200.
 */
package com.dalnotra.uilla.eeddiittt

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.qs.camera.shaoguang.R
import com.dalnotra.uilla.sssf.BaseActivity

import app.model.data.bean.ColorItem
import app.location.util.SpHelper
import app.location.util.ClickHelper
import app.location.util.FileUtil
import app.location.util.ToastUtil
import app.location.util.StatusBarHelper
import org.jetbrains.anko.onSeekBarChangeListener

class ImageEditActivity : BaseActivity() {
    /**
     * Mode selector read from the intent in initView; 1 is used when the extra is absent. Any
     * value other than 1, 2 or 3 shows no editor, and save then does nothing.
     */
    private var editType: Int = 1
    /**
     * Palette shared by the text-color and brush-color pickers, though only one of them exists per
     * mode. Exactly one item is marked selected, starting with white at index 0; the click
     * handlers flip these flags in place.
     */
    private val colorList: MutableList<ColorItem> = mutableListOf(
        ColorItem(true, "#ffffff"),
        ColorItem(false, "#FF9C8D"),
        ColorItem(false, "#FF7C4A"),
        ColorItem(false, "#71C297"),
        ColorItem(false, "#5FCAF9"),
        ColorItem(false, "#BF87A7"),
        ColorItem(false, "#C3528C"),
        ColorItem(false, "#008EC7"),
        ColorItem(false, "#7BB7D2"),
        ColorItem(false, "#FF9E6B"),
        ColorItem(false, "#6CC5BD"),
        ColorItem(false, "#DFB9CB"),
        ColorItem(false, "#FFC7A6"),
        ColorItem(false, "#D2A351"),
        ColorItem(false, "#ABE5E5"),
        ColorItem(false, "#F0E8D6"),
        ColorItem(false, "#007E81"),
        ColorItem(false, "#7B83D2")
    )
    /**
     * Passed unchanged to whichever editor is shown; that editor loads the image from it.
     */
    private var imageUri: String = ""
    /**
     * Sticker drawables in the order the picker shows them (12 entries). This is not numeric
     * order: 032–034 and 002–004 sit at the end.
     */
    private val stickerIds: MutableList<Int> = mutableListOf(
        R.mipmap.image_edit_sticker_001,
        R.mipmap.image_edit_sticker_013,
        R.mipmap.image_edit_sticker_025,
        R.mipmap.image_edit_sticker_028,
        R.mipmap.image_edit_sticker_030,
        R.mipmap.image_edit_sticker_031,
        R.mipmap.image_edit_sticker_032,
        R.mipmap.image_edit_sticker_033,
        R.mipmap.image_edit_sticker_034,
        R.mipmap.image_edit_sticker_002,
        R.mipmap.image_edit_sticker_003,
        R.mipmap.image_edit_sticker_004
    )

    override fun getLayoutId(): Int {
        return R.layout.image_edit_activity
    }

    /**
     * Setup must run before the user can tap anything. editType is read first, because the
     * visibility switch below and every click handler branch on it.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarHelper.setTopPadding(this, rlTop)
        StatusBarHelper.setup(this)
        editType = intent.getIntExtra("edit_type", 1)
        // Prefixing with "" means a missing extra becomes the text "null", so imageUri is never a
        // Kotlin null.
        imageUri = "" + intent.getStringExtra("imageUri")
        ClickHelper.bindDebouncedClick(findViewById<TextView>(R.id.tv_save), object :
            ClickHelper.ClickCallback {
            override fun onClick() {
                findViewById<TextView>(R.id.tv_save).isEnabled = false
                findViewById<TextView>(R.id.tv_save).setEnabled(true)
                saveEdit()
            }
        })
        ClickHelper.bindDebouncedClick(findViewById<ImageView>(R.id.iv_sure), object :
            ClickHelper.ClickCallback {
            override fun onClick() {
                // The confirm icon only acts in text mode. A blank entry is ignored, so the view's
                // current text stays in place.
                if (editType == 1) {
                    val text =
                        findViewById<EditText>(R.id.et_text_content).text.toString()
                    if (!text.isEmpty()) {
                        findViewById<CropView2>(R.id.crop_view).setText(text)
                    }
                }
            }
        })
        ClickHelper.bindDebouncedClick(findViewById<ImageView>(R.id.iv_clear), object :
            ClickHelper.ClickCallback {
            override fun onClick() {
                // The clear action is also limited to text mode, and it only runs while the input
                // box holds some text.
                if (editType == 1) {
                    val text =
                        findViewById<EditText>(R.id.et_text_content).text.toString()
                    if (!text.isEmpty()) {
                        findViewById<CropView2>(R.id.crop_view).clear()
                    }
                }
            }
        })
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v: View? ->
            this@ImageEditActivity.onBackClick(
                v
            )
        }
        // Each branch shows one editor and its bottom bar and hides the other two pairs. It then
        // sets the title (text, sticker, brush) and builds that mode's picker.
        when (editType) {
            1 -> {
                findViewById<RelativeLayout>(R.id.rl_bottom_1).setVisibility(View.VISIBLE)
                findViewById<CropView2>(R.id.crop_view).setVisibility(View.VISIBLE)
                findViewById<StickerView>(R.id.sticker_view).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.rl_bottom_2).setVisibility(View.GONE)
                findViewById<PaintView>(R.id.draw_paint_view).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.rl_bottom_3).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_title).setText("文字")
                // post queues the load behind the current layout pass so the editor has its size
                // before it receives the image URI. The same pattern is used for the sticker and
                // paint views.
                findViewById<CropView2>(R.id.crop_view).post {
                    this@ImageEditActivity.loadCropImage()
                }
                val linearLayoutManager =
                    LinearLayoutManager(this@ImageEditActivity)
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
                findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(
                    linearLayoutManager
                )
                val textColorAdapter = TextColorAdapter()
                findViewById<RecyclerView>(R.id.recycler_view).setAdapter(textColorAdapter)
                // Adapter callbacks are routed to activity methods. Those methods read the tapped
                // item back from adapter.data, which is the list passed to setList.
                textColorAdapter.setOnItemClickListener { adapter, view, position ->
                    this@ImageEditActivity.onTextColorItemClick(
                        adapter, view, position
                    )
                }
                textColorAdapter.setList(this.colorList)
            }

            2 -> {
                findViewById<RelativeLayout>(R.id.rl_bottom_1).setVisibility(View.GONE)
                findViewById<CropView2>(R.id.crop_view).setVisibility(View.GONE)
                findViewById<StickerView>(R.id.sticker_view).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.rl_bottom_2).setVisibility(View.VISIBLE)
                findViewById<PaintView>(R.id.draw_paint_view).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.rl_bottom_3).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_title).setText("贴纸")
                findViewById<StickerView>(R.id.sticker_view).post {
                    this@ImageEditActivity.loadStickerImages()
                }
                val linearLayoutManager2 =
                    LinearLayoutManager(this@ImageEditActivity)
                linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL)
                findViewById<RecyclerView>(R.id.recycler_view2).setLayoutManager(
                    linearLayoutManager2
                )
                val stickerAdapter = StickerAdapter()
                findViewById<RecyclerView>(R.id.recycler_view2).setAdapter(stickerAdapter)
                stickerAdapter.setOnItemClickListener { adapter, view, position ->
                    this@ImageEditActivity.onStickerItemClick(
                        adapter, view, position
                    )
                }
                stickerAdapter.setList(this.stickerIds)
            }

            3 -> {
                findViewById<RelativeLayout>(R.id.rl_bottom_1).setVisibility(View.GONE)
                findViewById<CropView2>(R.id.crop_view).setVisibility(View.GONE)
                findViewById<StickerView>(R.id.sticker_view).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.rl_bottom_2).setVisibility(View.GONE)
                findViewById<PaintView>(R.id.draw_paint_view).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.rl_bottom_3).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_title).setText("画笔")
                findViewById<PaintView>(R.id.draw_paint_view).post {
                    this@ImageEditActivity.loadPaintImage()
                }
                // Brush width follows the seek bar progress
                findViewById<SeekBar>(R.id.seekbar).onSeekBarChangeListener {
                    onProgressChanged { _, progress, _ ->
                        findViewById<PaintView>(R.id.draw_paint_view).setStrokeWidth(
                            progress
                        )
                    }
                }
                findViewById<TextView>(R.id.tv_eraser)
                    .setOnClickListener { v: View? -> this@ImageEditActivity.onEraserClick(v) }
                // With HORIZONTAL orientation the span count of 2 means two rows that scroll
                // sideways. So 18 colors fill 9 columns.
                val gridLayoutManager = GridLayoutManager(this@ImageEditActivity, 2)
                gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
                findViewById<RecyclerView>(R.id.recycler_view3).setLayoutManager(
                    gridLayoutManager
                )
                val paintColorAdapter = PaintColorAdapter()
                findViewById<RecyclerView>(R.id.recycler_view3).setAdapter(paintColorAdapter)
                paintColorAdapter.setOnItemClickListener { adapter, view, position ->
                    this@ImageEditActivity.onPaintColorItemClick(
                        adapter, view, position
                    )
                }
                paintColorAdapter.setList(this.colorList)
            }
        }
    }

    /**
     * Runs from the post in mode 1. The mode is set before the URI, so the view knows its mode
     * when the image arrives.
     */
    fun loadCropImage() {
        findViewById<CropView2>(R.id.crop_view).setEditType(editType)
        findViewById<CropView2>(R.id.crop_view).setImgUris(imageUri)
    }

    /**
     * Works out which drawable was tapped, updates preference flags for six of the stickers, and
     * then tries to add it to the canvas.
     */
    fun onStickerItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        val stickerId = baseQuickAdapter.data.get(position) as Int
        var add = false
        // Some stickers record in preferences that they were picked
        when (stickerId) {
            R.mipmap.image_edit_sticker_002 -> {
                add = SpHelper.contains("sticker_10").not()
                SpHelper.put("sticker_10", true)
            }

            R.mipmap.image_edit_sticker_003 -> {
                add = SpHelper.contains("sticker_11").not()
                SpHelper.put("sticker_11", true)
            }

            R.mipmap.image_edit_sticker_004 -> {
                add = SpHelper.contains("sticker_12").not()
                SpHelper.put("sticker_12", true)
            }

            R.mipmap.image_edit_sticker_032 -> {
                add = SpHelper.contains("sticker_7").not()
                SpHelper.put("sticker_7", true)
            }

            R.mipmap.image_edit_sticker_033 -> {
                add = SpHelper.contains("sticker_8").not()
                SpHelper.put("sticker_8", true)
            }

            R.mipmap.image_edit_sticker_034 -> {
                add = SpHelper.contains("sticker_9").not()
                SpHelper.put("sticker_9", true)
            }
        }
        // Both outcomes of the preference check end up in checkStickerLimit, so the sticker is
        // offered to the canvas on every tap.
        if (add) {
            checkStickerLimit(stickerId)
        } else {
            checkStickerLimit(stickerId)
        }
    }

    fun loadStickerImages() {
        findViewById<StickerView>(R.id.sticker_view).setImgUris(imageUri)
    }

    /**
     * Single-selection update. Tapping the selected item does nothing. Otherwise every flag is
     * cleared, the tapped one is set, and its hex string goes to the text view. Example: with
     * white selected, tapping position 3 selects "#71C297" and refreshes the whole list. The !!
     * throws if an item's selected is null.
     */
    fun onTextColorItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        val colorItem = baseQuickAdapter.data.get(position) as ColorItem
        if (!colorItem.selected!!) {
            for (item in baseQuickAdapter.data) {
                (item as ColorItem).selected = false
            }
            colorItem.selected = true
            findViewById<CropView2>(R.id.crop_view).setTextColor(colorItem.color)
            baseQuickAdapter.notifyDataSetChanged()
        }
    }

    fun loadPaintImage() {
        findViewById<PaintView>(R.id.draw_paint_view).setImgUris(imageUri)
    }

    /**
     * Same single-selection logic as the text picker. Here the chosen hex string becomes the
     * PaintView's drawing color through setTextColor.
     */
    fun onPaintColorItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        val colorItem = baseQuickAdapter.data.get(position) as ColorItem
        if (!colorItem.selected!!) {
            for (item in baseQuickAdapter.data) {
                (item as ColorItem).selected = false
            }
            colorItem.selected = true
            findViewById<PaintView>(R.id.draw_paint_view).setTextColor(colorItem.color)
            baseQuickAdapter.notifyDataSetChanged()
        }
    }

    fun onBackClick(view: View?) {
        finish()
    }

    /**
     * Toggles erase mode by reading the button's own label as the state. "擦除" (erase) starts
     * erasing and changes the label to "退出擦除" (exit erase); the reverse stops it. Any other label
     * leaves both the view and the label unchanged.
     */
    fun onEraserClick(view: View?) {
        val textView = findViewById<TextView>(R.id.tv_eraser)
        if (textView.getText() == "擦除") {
            findViewById<PaintView>(R.id.draw_paint_view).startErase()
            textView.setText("退出擦除")
        } else if (textView.getText() == "退出擦除") {
            findViewById<PaintView>(R.id.draw_paint_view).stopErase()
            textView.setText("擦除")
        }
    }

    /**
     * addSticker returns false when the view declines the sticker. The user then sees a toast
     * saying at most 10 stickers can be added.
     */
    fun checkStickerLimit(stickerId: Int) {
        if (!findViewById<StickerView>(R.id.sticker_view).addSticker(stickerId)) {
            ToastUtil.show("最多添加10张贴图")
        }
    }

    fun saveBitmapToGallery(bitmap: Bitmap) {
        val path = FileUtil.saveBitmapToGallery(bitmap, this)
        try {
            sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://$path")))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each mode asks its own editor for the final bitmap. The bitmap is written before recycle(),
     * because a recycled bitmap can no longer be read. The view is reset or cleared, and result
     * code 200 tells the caller a picture was saved. A null bitmap shows the failure toast and
     * keeps the screen open.
     */
    private fun saveEdit() {
        val bitmap: Bitmap?
        when (editType) {
            1 -> {
                bitmap = findViewById<CropView2>(R.id.crop_view).getCropBitmap()
                if (bitmap != null) {
                    saveBitmapToGallery(bitmap)
                    bitmap.recycle()
                    findViewById<CropView2>(R.id.crop_view).reset()
                    ToastUtil.show("保存成功")
                    setResult(200)
                    finish()
                } else {
                    ToastUtil.show("保存失败了")
                }
            }

            2 -> {
                bitmap = findViewById<StickerView>(R.id.sticker_view).getCropBitmap()
                if (bitmap != null) {
                    saveBitmapToGallery(bitmap)
                    bitmap.recycle()
                    findViewById<StickerView>(R.id.sticker_view).reset()
                    ToastUtil.show("保存成功")
                    setResult(200)
                    finish()
                } else {
                    ToastUtil.show("保存失败了")
                }
            }

            3 -> {
                bitmap = findViewById<PaintView>(R.id.draw_paint_view).getCropBitmap()
                if (bitmap != null) {
                    saveBitmapToGallery(bitmap)
                    bitmap.recycle()
                    // The paint editor is cleared here, while the other two are reset. This
                    // empties the canvas before the activity finishes.
                    findViewById<PaintView>(R.id.draw_paint_view).clear()
                    ToastUtil.show("保存成功")
                    setResult(200)
                    finish()
                } else {
                    ToastUtil.show("保存失败了")
                }
            }
        }
    }

    /**
     * All setup happens in initView, so there is nothing to load here.
     */
    override fun initData() {}
}
