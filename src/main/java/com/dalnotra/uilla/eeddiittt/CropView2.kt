/*
 * Editor view that adds one centred line of text to EditImageView's picture. The same drawing
 * serves both the screen and the export, so the text keeps its size relative to the picture.
 */
package com.dalnotra.uilla.eeddiittt

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

/** The text editor: a line of text in the chosen colour across the middle of the picture. */
class CropView2(context: Context, attrs: AttributeSet?) : EditImageView(context, attrs) {
    private var text: String? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textAlign = Paint.Align.CENTER }

    /** This editor has the text mode only, so the type changes nothing. */
    fun setEditType(type: Int) {}

    fun setText(text: String) {
        this.text = text
        invalidate()
    }

    fun setTextColor(color: String) {
        paint.color = Color.parseColor(color)
        invalidate()
    }

    fun clear() {
        text = null
        invalidate()
    }

    fun reset() {
        // reset also restores white, whereas clear keeps the chosen colour.
        clear()
        paint.color = Color.WHITE
    }

    override fun drawOverlay(canvas: Canvas) {
        val bitmap = image ?: return
        val line = text ?: return
        // The size follows the picture, not the view: an 800 px wide picture gets 100 px text,
        // centred at x 400.
        paint.textSize = bitmap.width / 8f
        canvas.drawText(line, bitmap.width / 2f, bitmap.height / 2f + paint.textSize / 3, paint)
    }
}
