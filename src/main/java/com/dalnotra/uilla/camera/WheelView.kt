/*
 * Custom View that measures itself three rows tall and draws the items before, at and after the
 * selection. Vertical drags move the selection, and the listener hears each change.
 */
package com.dalnotra.uilla.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.mmll.ddddee.LanguageItem

/**
 * A wheel of languages: three rows, the chosen one in the middle. The lists carry a blank entry at
 * each end, so the choice runs from the second entry to the last but one; dragging by a row's
 * height moves it by one.
 */
class WheelView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var selectedTextColor = Color.BLACK
    private var items: List<LanguageItem> = emptyList()
    private var selected = 1
    private var listener: ((Int, LanguageItem) -> Unit)? = null
    private var downY = 0f
    private var downIndex = 1
    /**
     * 40dp rows in pixels: at density 2 a row is 80 px and the view is 240 px tall.
     */
    private val rowHeight = 40 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = 16 * resources.displayMetrics.scaledDensity }

    fun setItems(items: List<LanguageItem>) {
        this.items = items
        // Resetting the selection here does not call the listener.
        selected = 1
        invalidate()
    }

    fun setOnWheelViewListener(listener: (selectedIndex: Int, item: LanguageItem) -> Unit) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), (rowHeight * 3).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (row in -1..1) {
            val item = items.getOrNull(selected + row) ?: continue
            paint.color = if (row == 0) selectedTextColor else Color.GRAY
            // Rows are centred at 0.5, 1.5 and 2.5 row heights, and adding a third of the text
            // size roughly centres the baseline.
            canvas.drawText(item.content, width / 2f, rowHeight * (row + 1.5f) + paint.textSize / 3, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                downIndex = selected
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // Dragging up raises the index. The offset is truncated, so with 80 px rows a 170
                // px drag moves two rows. The upper bound never drops below 1, which keeps
                // coerceIn valid: for five items the range is 1..3, and for three or fewer it is
                // only 1.
                val index = (downIndex + ((downY - event.y) / rowHeight).toInt()).coerceIn(1, (items.size - 2).coerceAtLeast(1))
                if (index != selected) {
                    selected = index
                    invalidate()
                    items.getOrNull(index)?.let { listener?.invoke(index, it) }
                }
            }
        }
        // Claiming every event keeps the whole gesture coming to this view.
        return true
    }
}
