// Stand-in for MPAndroidChart's axis and chart parts (com.github.mikephil.charting, not served
// here): the settings that the app makes; BarChart draws with them.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter

abstract class ComponentBase {
    var isEnabled = true
    var textSize = 10f
    var textColor = Color.BLACK
}

abstract class AxisBase : ComponentBase() {
    var axisMinimum = 0f
    var axisMaximum = 0f
    var granularity = 1f
    var labelCount = 6
    var valueFormatter: ValueFormatter? = null

    /** No grid lines are drawn. */
    fun setDrawGridLines(enabled: Boolean) {}
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    /**
     * Only stored: labels are always drawn at the bottom, while MPAndroidChart draws them above
     * the chart for TOP, its default too.
     */
    var position = XAxisPosition.TOP

    /** Labels are drawn upright. */
    fun setLabelRotationAngle(angle: Float) {}
}

class YAxis : AxisBase() {
    enum class YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    var labelPosition = YAxisLabelPosition.OUTSIDE_CHART

    fun setPosition(position: YAxisLabelPosition) { labelPosition = position }
}

class Description : ComponentBase()

class Legend : ComponentBase()
