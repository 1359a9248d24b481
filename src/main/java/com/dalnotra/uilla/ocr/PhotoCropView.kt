/*
 * Decodes a page from a file path and shows it fit-centred; crop reverses that fit to map a
 * rectangle in the view back to bitmap pixels.
 */
package com.dalnotra.uilla.ocr

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The page being cropped, fitted into the view; crop() cuts out what lies under a rectangle of the view. */
class PhotoCropView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private var bitmap: Bitmap? = null

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun setFilePath(path: String?) {
        bitmap = path?.let { BitmapFactory.decodeFile(it) }
        setImageBitmap(bitmap)
    }

    /** The part of the page under [frame] (in the view's coordinates), at the page's resolution. */
    fun crop(frame: RectF): Bitmap {
        // Precondition: setFilePath must have loaded a decodable file first, or this throws.
        val source = bitmap!!
        // These are the same scale and centring offsets that FIT_CENTER uses. A 2000×1000 page in
        // a 1000×1000 view gives a scale of 0.5, left 0 and top 250.
        val scale = minOf(width.toFloat() / source.width, height.toFloat() / source.height)
        val left = (width - source.width * scale) / 2
        val top = (height - source.height * scale) / 2
        // Clamping keeps the region inside the bitmap and at least one pixel wide and high, even
        // when the frame reaches past the page.
        val x = ((frame.left - left) / scale).toInt().coerceIn(0, source.width - 1)
        val y = ((frame.top - top) / scale).toInt().coerceIn(0, source.height - 1)
        val w = (frame.width() / scale).toInt().coerceIn(1, source.width - x)
        val h = (frame.height() / scale).toInt().coerceIn(1, source.height - y)
        return Bitmap.createBitmap(source, x, y, w, h)
    }
}
