/*
 * Builds MPAndroidChart formatters. toInt truncates, so 3.9 shows as 3, and with a floor of 0 a
 * zero bar gets an empty label.
 */
package com.tools.common.util

import com.github.mikephil.charting.formatter.ValueFormatter

object ChartFormatterUtil {
    /** Bar values as whole numbers; values at or below [floor] get no label. */
    fun getFormatter(floor: Float): ValueFormatter = object : ValueFormatter() {
        override fun getFormattedValue(value: Float): String = if (value <= floor) "" else value.toInt().toString()
    }
}
