// Stand-in for MPAndroidChart's bar data-set interface (com.github.mikephil.charting, not served here).
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

interface IBarDataSet {
    val entries: List<BarEntry>
    val color: Int
    val colors: List<Int>
    val valueTextSize: Float
    val valueTextColor: Int
    val valueFormatter: ValueFormatter?
    val drawValues: Boolean
}
