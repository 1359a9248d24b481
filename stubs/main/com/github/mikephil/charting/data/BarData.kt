// Stand-in for MPAndroidChart's bar data (com.github.mikephil.charting, not served here).
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

open class Entry(val x: Float, val y: Float) {
    var data: Any? = null
}

class BarEntry(x: Float, y: Float) : Entry(x, y)

class BarDataSet(override val entries: List<BarEntry>, val label: String) : IBarDataSet {
    override var color = Color.BLUE
    /**
     * Kept apart from color here; in MPAndroidChart, setting the colour replaces this list with
     * that one colour.
     */
    override var colors: List<Int> = emptyList()
    override var valueTextSize = 10f
    override var valueTextColor = Color.BLACK
    override var valueFormatter: ValueFormatter? = null
    private var draw = true
    override val drawValues get() = draw

    fun setDrawValues(enabled: Boolean) { draw = enabled }
}

class BarData(val dataSets: List<IBarDataSet>) {
    var barWidth = 0.85f
}
