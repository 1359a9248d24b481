/*
 * Keeps a transparent bitmap the size of the loaded picture and paints finger strokes onto it in
 * image coordinates; drawOverlay then lays that bitmap over the picture at its origin.
 * onImageLoaded must run before any touch, because without a layer onTouchEvent returns false and
 * nothing is drawn. Each move or lift draws a line from the last touch point to the new one. In
 * erase mode the CLEAR transfer mode wipes layer pixels instead of painting them.
 */
package com.dalnotra.uilla.eeddiittt

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent

/** The brush: strokes of the chosen width and colour on a layer over the picture; the eraser clears them. */
class PaintView(context: Context, attrs: AttributeSet?) : EditImageView(context, attrs) {
    private var layer: Bitmap? = null
    private var erasing = false
    private var lastX = 0f
    private var lastY = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 10f
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    override fun onImageLoaded() {
        // A newly loaded image gets a fresh empty layer, so strokes made on the earlier image are
        // dropped.
        layer = image?.let { Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888) }
    }

    /** The stroke width, in the view's pixels. */
    fun setStrokeWidth(width: Int) {
        paint.strokeWidth = width.toFloat()
    }

    fun setTextColor(color: String) {
        paint.color = Color.parseColor(color)
    }

    fun startErase() {
        erasing = true
    }

    fun stopErase() {
        erasing = false
    }

    fun clear() {
        layer?.eraseColor(Color.TRANSPARENT)
        invalidate()
    }

    override fun drawOverlay(canvas: Canvas) {
        layer?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val canvas = Canvas(layer ?: return false)
        val (x, y) = toImage(event.x, event.y).let { it[0] to it[1] }
        if (event.action == MotionEvent.ACTION_MOVE || event.action == MotionEvent.ACTION_UP) {
            // The shared paint is copied so the scaled width and the erase transfer mode never
            // stick to it; dividing by scale keeps the stroke as wide on screen as the chosen
            // width.
            val stroke = Paint(paint).apply {
                strokeWidth = paint.strokeWidth / scale
                if (erasing) xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            }
            canvas.drawLine(lastX, lastY, x, y, stroke)
            invalidate()
        }
        // Stored on every event, down included, so the first move draws from where the finger
        // landed.
        lastX = x
        lastY = y
        return true
    }
}
