/*
 * band turns a value into an index that selects from three parallel six-entry arrays: full names,
 * short names and colours. The pollutant getters differ only in their five upper bounds.
 */
package com.helper.common.aqi

import android.graphics.Color

/**
 * The air-quality rules: the AQI bands (≤50, 51–100, 101–150, 151–200, 201–300, above 300), their
 * names and colours, and each pollutant's band by its concentration (µg/m³; CO in mg/m³).
 */
object AqiLevels {
    private val levels = arrayOf("优", "良", "轻度污染", "中度污染", "重度污染", "严重污染")
    private val shortLevels = arrayOf("优", "良", "轻度", "中度", "重度", "严重")
    private val colors = arrayOf("#00B050", "#E6B800", "#FF7E00", "#FF0000", "#99004C", "#7E0023")

    /**
     * Returns the index of the first bound the value does not exceed, or bounds.size when it
     * exceeds them all. The bounds are inclusive, so with aqiBounds 50 gives 0, 51 gives 1 and 301
     * gives 5.
     */
    private fun band(value: Number, bounds: DoubleArray): Int = bounds.indexOfFirst { value.toDouble() <= it }.let { if (it < 0) bounds.size else it }

    private val aqiBounds = doubleArrayOf(50.0, 100.0, 150.0, 200.0, 300.0)

    /** The AQI's band name; type 1 gives the short form. */
    fun getAqiLevel(value: Int, type: Int = 0): String = (if (type == 1) shortLevels else levels)[band(value, aqiBounds)]

    /** The colour of a band name, short or full. */
    fun getLevelColor(level: String): Int {
        // Searches the full names first, then the short ones; an unknown name falls back to index
        // 0 and the first colour. Names that appear in both arrays sit at the same index, so
        // either match gives the same colour.
        val index = levels.indexOf(level).takeIf { it >= 0 } ?: shortLevels.indexOf(level).coerceAtLeast(0)
        return Color.parseColor(colors[index])
    }

    fun getAqiColorValue(value: Int): Int = Color.parseColor(colors[band(value, aqiBounds)])

    fun getPm25Level(value: Int) = levels[band(value, doubleArrayOf(35.0, 75.0, 115.0, 150.0, 250.0))]

    fun getPm10Level(value: Int) = levels[band(value, doubleArrayOf(50.0, 150.0, 250.0, 350.0, 420.0))]

    fun getSo2Level(value: Int) = levels[band(value, doubleArrayOf(50.0, 150.0, 475.0, 800.0, 1600.0))]

    fun getNo2Level(value: Int) = levels[band(value, doubleArrayOf(40.0, 80.0, 180.0, 280.0, 565.0))]

    fun getO3Level(value: Int) = levels[band(value, doubleArrayOf(160.0, 200.0, 300.0, 400.0, 800.0))]

    fun getCoLevel(value: Int) = levels[band(value, doubleArrayOf(2.0, 4.0, 14.0, 24.0, 36.0))]
}
