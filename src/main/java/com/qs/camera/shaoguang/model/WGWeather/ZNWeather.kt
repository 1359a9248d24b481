/*
 * Reply shapes for the weather query, matched by field name. ZNWeather wraps MojiData, which holds
 * today's MojiAqiBean and the list of forecast days. The pollutant concentrations arrive as
 * strings, so they must be parsed before AqiLevels' Int getters can take them.
 */
package com.qs.camera.shaoguang.model.WGWeather

/** A city's weather reply; only the "moji" provider's data is read. */
class ZNWeather(val weatherProvider: String?, val mojiData: MojiData?)

class MojiData(val aqi: MojiAqiBean?, val aqiForecast: List<MojiAqiForecastBean>?)

/** Today's AQI, its rank and the six pollutants' concentrations, as text. */
class MojiAqiBean(
    val value: String?,
    val rank: String?,
    val pm25C: String?,
    val pm10C: String?,
    val so2C: String?,
    val no2C: String?,
    val o3C: String?,
    val coC: String?
)

/** A day of the forecast: date "yyyy-MM-dd" and its AQI. */
class MojiAqiForecastBean(val date: String, val value: Int)

/** A pollutant row: its name, what it is, its concentration and its band name. */
class QualityParameterBean(val name: String, val desc: String, val value: Int, val level: String)
