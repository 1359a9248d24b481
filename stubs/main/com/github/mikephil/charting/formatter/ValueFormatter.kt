// Stand-in for MPAndroidChart's value formatter (com.github.mikephil.charting, not served here).
package com.github.mikephil.charting.formatter

abstract class ValueFormatter {
    open fun getFormattedValue(value: Float): String = value.toString()
}
