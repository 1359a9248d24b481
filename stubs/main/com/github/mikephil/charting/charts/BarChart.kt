// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting, not served here): draws the
// bars of its data in their colours, their values and the x-axis labels through the formatters.
// Only the members that the app calls.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData

abstract class BarLineChartBase<T>(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val description = Description()
    val legend = Legend()
    var data: T? = null
    private var emptyText = ""
    protected var visibleXMin = 0f
    protected var visibleXMax = 0f
    protected val offsets = FloatArray(4)

    fun setNoDataText(text: String) { emptyText = text }
    protected fun noDataText() = emptyText
    /**
     * Does nothing here, while MPAndroidChart turns pinch and drag zooming on or off with it.
     */
    fun setScaleEnabled(enabled: Boolean) {}
    fun setDoubleTapToZoomEnabled(enabled: Boolean) {}
    /**
     * Only redraws, while MPAndroidChart animates the bars in over the given milliseconds.
     */
    fun animateXY(durationX: Int, durationY: Int) = invalidate()
    fun setExtraOffsets(left: Float, top: Float, right: Float, bottom: Float) {
        offsets[0] = left; offsets[1] = top; offsets[2] = right; offsets[3] = bottom
    }
    /**
     * Stored but never read when drawing, while MPAndroidChart limits how much of the x-axis is in
     * view.
     */
    fun setVisibleXRange(min: Float, max: Float) { visibleXMin = min; visibleXMax = max }
}

class BarChart(context: Context, attrs: AttributeSet?) : BarLineChartBase<BarData>(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val barData = data
        paint.textAlign = Paint.Align.CENTER
        if (barData == null) {
            paint.color = Color.GRAY
            canvas.drawText(noDataText(), width / 2f, height / 2f, paint)
            return
        }
        val density = resources.displayMetrics.density
        val bottom = height - (offsets[3] + xAxis.textSize + 4) * density
        val top = offsets[1] * density
        // Axis bounds are used exactly as set and default to 0, while MPAndroidChart takes bounds
        // that are not set from the data.
        val xMin = xAxis.axisMinimum
        val xSpan = (xAxis.axisMaximum - xMin).takeIf { it > 0 } ?: 1f
        val ySpan = (axisLeft.axisMaximum - axisLeft.axisMinimum).takeIf { it > 0 } ?: 1f
        fun x(value: Float) = (value - xMin + 0.5f) / (xSpan + 1f) * width
        for (set in barData.dataSets) for ((i, entry) in set.entries.withIndex()) {
            val half = barData.barWidth / 2
            val barTop = bottom - (entry.y - axisLeft.axisMinimum) / ySpan * (bottom - top)
            paint.color = set.colors.getOrElse(i) { set.color }
            canvas.drawRect(x(entry.x - half), barTop, x(entry.x + half), bottom, paint)
            if (set.drawValues) {
                paint.color = set.valueTextColor
                paint.textSize = set.valueTextSize * density
                canvas.drawText(set.valueFormatter?.getFormattedValue(entry.y) ?: entry.y.toString(), x(entry.x), barTop + paint.textSize, paint)
            }
            paint.color = xAxis.textColor
            paint.textSize = xAxis.textSize * density
            canvas.drawText(xAxis.valueFormatter?.getFormattedValue(entry.x) ?: entry.x.toString(), x(entry.x), height - offsets[3] * density, paint)
        }
    }
}
