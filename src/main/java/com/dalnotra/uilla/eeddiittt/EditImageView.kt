/*
 * Base for the editing views; subclasses supply onImageLoaded and drawOverlay. onDraw fits the
 * picture into the view and draws the overlay in picture coordinates, getCropBitmap draws the
 * overlay onto a copy, and toImage maps view points back to the picture.
 */
package com.dalnotra.uilla.eeddiittt

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * The editors' common part: the picture fitted into the view, and an overlay drawn in the
 * picture's own coordinates, on screen and into the saved picture.
 */
abstract class EditImageView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    protected var image: Bitmap? = null
    protected var scale = 1f
    protected var left0 = 0f
    protected var top0 = 0f

    /** Shows the picture at [path]. */
    fun setImgUris(path: String) {
        // A file that fails to decode leaves image null, so nothing is drawn and getCropBitmap
        // returns null.
        image = BitmapFactory.decodeFile(path)
        onImageLoaded()
        requestLayout()
        invalidate()
    }

    protected open fun onImageLoaded() {}

    /** The overlay, in the picture's coordinates. */
    protected abstract fun drawOverlay(canvas: Canvas)

    /** The picture with the overlay, at the picture's size; null without a picture. */
    fun getCropBitmap(): Bitmap? {
        val source = image ?: return null
        // Drawing on a mutable copy leaves the shown picture unchanged.
        val result = source.copy(Bitmap.Config.ARGB_8888, true)
        drawOverlay(Canvas(result))
        return result
    }

    /** Fits the picture into the view: its scale and place. */
    private fun fit(bitmap: Bitmap) {
        // For a 1080 × 1200 view and a 2000 × 1000 picture, the scale is min(0.54, 1.2) = 0.54, so
        // the picture is drawn 1080 × 540 with left0 0 and top0 330.
        scale = minOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        left0 = (width - bitmap.width * scale) / 2
        top0 = (height - bitmap.height * scale) / 2
    }

    /** A point of the view in the picture's coordinates. */
    protected fun toImage(x: Float, y: Float): FloatArray {
        // Refitting first keeps the mapping right for the current size; in the case above, view
        // point (540, 600) maps to (1000, 500).
        image?.let { fit(it) }
        return floatArrayOf((x - left0) / scale, (y - top0) / scale)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = image ?: return
        fit(bitmap)
        canvas.save()
        // Translate, then scale: picture point (x, y) lands at (left0 + x·scale, top0 + y·scale),
        // which toImage inverts.
        canvas.translate(left0, top0)
        canvas.scale(scale, scale)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        drawOverlay(canvas)
        canvas.restore()
    }
}
