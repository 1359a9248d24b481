/*
 * Draws a translucent black mask over everything outside a frame inset 10% on each side, then a
 * white border around that frame.
 */
package com.dalnotra.uilla.ocr

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** The crop frame over the page: the middle 80% of the view, its outside dimmed. */
class CropOverlayView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val dim = Paint().apply { color = Color.argb(128, 0, 0, 0) }
    private val border = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 4f }

    /**
     * Recomputed from the current size on every read, in this view's coordinates; a 1000×800 view
     * gives a frame from 100,80 to 900,720.
     */
    val frameRect: RectF
        get() = RectF(width * 0.1f, height * 0.1f, width * 0.9f, height * 0.9f)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val frame = frameRect
        // The four bands above, below, left and right of the frame do not overlap, so each dimmed
        // pixel gets the alpha only once.
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top, dim)
        canvas.drawRect(0f, frame.bottom, width.toFloat(), height.toFloat(), dim)
        canvas.drawRect(0f, frame.top, frame.left, frame.bottom, dim)
        canvas.drawRect(frame.right, frame.top, width.toFloat(), frame.bottom, dim)
        canvas.drawRect(frame, border)
    }
}
