/*
 * Text view that draws a horizontal line over its content and moves it by redrawing itself about
 * every 16 ms while visible.
 */
package com.dalnotra.uilla.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** While shown, a scanning line runs down over the picture, once every two seconds. */
class ScannerView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private val line = Paint().apply { color = Color.parseColor("#CC2F80ED"); strokeWidth = 4f }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The position follows the clock: 500 ms into a 2 s cycle on an 800 px tall view gives y =
        // 200.
        val y = (System.currentTimeMillis() % 2000) / 2000f * height
        canvas.drawLine(0f, y, width.toFloat(), y, line)
        // Once hidden it stops scheduling, and the next draw starts the loop again.
        if (isShown) postInvalidateDelayed(16)
    }
}
