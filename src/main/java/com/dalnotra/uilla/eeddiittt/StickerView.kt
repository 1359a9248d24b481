/*
 * Holds stickers as bitmaps with positions in image coordinates and draws them over the picture in
 * the order they were added, so later ones sit on top. A touch-down picks the topmost sticker
 * under the finger, and each move shifts it by the finger's travel since the last event. Any other
 * action ends the drag.
 */
package com.dalnotra.uilla.eeddiittt

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent

/** The sticker editor: up to 10 stickers on the picture, each moved by dragging it. */
class StickerView(context: Context, attrs: AttributeSet?) : EditImageView(context, attrs) {
    private class Sticker(val bitmap: Bitmap, var x: Float, var y: Float)

    private val stickers = ArrayList<Sticker>()
    private var dragged: Sticker? = null
    private var lastX = 0f
    private var lastY = 0f

    /** Adds the sticker [resId] in the middle; false once there are 10. */
    fun addSticker(resId: Int): Boolean {
        val bitmap = image ?: return false
        if (stickers.size >= 10) return false
        val sticker = BitmapFactory.decodeResource(resources, resId)
        val side = bitmap.width / 4
        // Scaled to a quarter of the image width, keeping the sticker's proportions; for example,
        // a 1200-wide image and a 200×100 sticker give 300×150.
        val scaled = Bitmap.createScaledBitmap(sticker, side, side * sticker.height / sticker.width, true)
        // Centred on the image: a 1200×900 image and a 300×150 sticker place it at x 450 and y
        // 375.
        stickers.add(Sticker(scaled, (bitmap.width - scaled.width) / 2f, (bitmap.height - scaled.height) / 2f))
        invalidate()
        return true
    }

    fun reset() {
        stickers.clear()
        invalidate()
    }

    override fun drawOverlay(canvas: Canvas) {
        for (sticker in stickers) canvas.drawBitmap(sticker.bitmap, sticker.x, sticker.y, null)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val (x, y) = toImage(event.x, event.y).let { it[0] to it[1] }
        when (event.action) {
            // lastOrNull finds the last-added match, which is the one drawn on top. A touch on
            // empty space leaves dragged null, so later moves do nothing.
            MotionEvent.ACTION_DOWN -> dragged = stickers.lastOrNull {
                x >= it.x && x <= it.x + it.bitmap.width && y >= it.y && y <= it.y + it.bitmap.height
            }
            MotionEvent.ACTION_MOVE -> dragged?.let {
                it.x += x - lastX
                it.y += y - lastY
                invalidate()
            }
            else -> dragged = null
        }
        // Kept for every event, down included, so the first move's delta starts at the touch-down
        // point.
        lastX = x
        lastY = y
        return true
    }
}
