/*
 * Tests the air quality tab hosted in a bare activity, with its readings served by the test
 * server. It covers a saved city's index, band, pollutants and forecast, the location permission
 * flow, a location result saving the city, a manual city query, the offline panel, and the band
 * thresholds in AqiLevels. showTab adds a new AirQualityFragment with commitNow, so its view
 * exists as soon as it returns. The data arrives later, which is why tests poll with waitUntil
 * before asserting. Each test sets up preferences, connectivity, permissions or location before
 * calling showTab.
 */
package com.dalnotra.uilla.airquality

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.location.util.LocationHelper
import app.location.util.SpHelper
import app.widget.dialog.TipDialog
import com.github.mikephil.charting.charts.BarChart
import com.helper.common.aqi.AqiLevels
import com.qs.camera.shaoguang.R
import com.qs.camera.shaoguang.model.WGWeather.QualityParameterBean
import com.qs.camera.shaoguang.server
import com.qs.camera.shaoguang.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AirQualityTest {
    private fun showTab(): Fragment {
        server
        // A plain AppCompatActivity hosts the fragment, independent of the main screen.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow runs the transaction at once, so requireView works right after.
        return AirQualityFragment().also { host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
    }

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    private fun saveCity(city: String) {
        // Stores a province, city and district as if a location had been saved earlier.
        SpHelper.put("location_province", "浙江省")
        SpHelper.put("location_city", city)
        SpHelper.put("location_district", "西湖区")
    }

    @Test
    fun aSavedCityShowsItsAqiBandPollutantsAndForecast() {
        saveCity("杭州市")
        val tab = showTab()
        // The index 76 lies in the 51 to 100 band, so the label is 良 and the second background
        // image is used.
        waitUntil { tab.text(R.id.tv_count) == "76" }
        assertEquals("杭州市", tab.text(R.id.tv_title))
        assertEquals("良", tab.text(R.id.tv_type))
        assertEquals(R.mipmap.icon_air_bg_2, shadowOf(tab.requireView().findViewById<ImageView>(R.id.iv_bg_air_top).drawable).createdFromResId)
        val adapter = tab.requireView().findViewById<RecyclerView>(R.id.rcv_quality_parameter).adapter as QualityParamAdapter
        // Each pollutant shows its name, its value and its own level. The levels come from
        // per-pollutant scales, so PM2.5 at 55 is 良 while O3 at 120 is still 优.
        assertEquals(listOf("PM2.5:55:良", "PM10:72:良", "SO2:6:优", "NO2:38:优", "O3:120:优", "CO:0:优"),
            adapter.data.map { it.name + ":" + it.value + ":" + it.level })
        val chart = tab.requireView().findViewById<BarChart>(R.id.linechartview)
        val bars = chart.data!!.dataSets[0]
        assertEquals(listOf(45f, 120f, 160f, 230f, 320f), bars.entries.map { it.y })
        // Each bar takes the colour of its value's band.
        assertEquals(listOf(45, 120, 160, 230, 320).map { AqiLevels.getAqiColorValue(it) }, bars.colors)
        // Every bar lies strictly inside the x axis range, so none sits on an edge.
        assertTrue(bars.entries.all { it.x > chart.xAxis.axisMinimum && it.x < chart.xAxis.axisMaximum })

        // Retrying reloads the data and installs a new adapter. A change in adapter identity is
        // the signal that the reload finished.
        tab.requireView().findViewById<View>(R.id.tv_try_again).performClick()
        val list = tab.requireView().findViewById<RecyclerView>(R.id.rcv_quality_parameter)
        waitUntil { list.adapter !== adapter }
        assertEquals(6, (list.adapter as QualityParamAdapter).data.size)
    }

    @Test
    fun aLocationPromptWithTwoRefusalsShowsOneSettingsDialog() {
        val tab = showTab()
        tab.requireView().findViewById<TextView>(R.id.tv_title).performClick()
        // Lets three seconds of main-looper time pass, so the prompt is up before its confirm
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_confirm).performClick()
        val host = tab.requireActivity()
        val request = shadowOf(host).lastRequestedPermission
        // Answers the permission request the fragment made: coarse location granted and every
        // other requested permission denied, in the request's own order.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            request.requestedPermissions.map { if (it == Manifest.permission.ACCESS_COARSE_LOCATION) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }.toIntArray())
        shadowOf(Looper.getMainLooper()).idle()
        // Both refusals together must lead to exactly one TipDialog.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is TipDialog })
    }

    @Test
    fun aLocationFixSavesTheCityAndShowsIt() {
        val app = RuntimeEnvironment.getApplication()
        // Grants the location permissions up front, so no prompt is needed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A last known GPS position plus a geocoder answer give the fragment an address.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.92; longitude = 116.46; time = System.currentTimeMillis()
        })
        shadowOf(LocationHelper.getInstance().mLocationClient.geocoder).setFromLocation(listOf(Address(Locale.CHINA).apply {
            adminArea = "北京市"; locality = "北京市"; subLocality = "朝阳区"; postalCode = "100020"
        }))
        val tab = showTab()
        // With no saved city, the title asks for the current location.
        assertEquals("获取当前位置", tab.text(R.id.tv_title))
        tab.requireView().findViewById<TextView>(R.id.tv_title).performClick()
        // 156 is the reading for the geocoded city. After it appears, the city and district are in
        // the preferences.
        waitUntil { tab.text(R.id.tv_count) == "156" }
        assertEquals("北京市", SpHelper.getString("location_city"))
        assertEquals("朝阳区", SpHelper.getString("location_district"))
        assertEquals("北京市", tab.text(R.id.tv_title))
    }

    @Test
    fun aManualQueryForAKnownCityAddsShi() {
        val tab = showTab()
        // Typed without the 市 suffix, which the test name says the query adds. The city label
        // shows the text as typed.
        tab.requireView().findViewById<EditText>(R.id.et_query_content).setText("北京")
        tab.requireView().findViewById<TextView>(R.id.tv_query).performClick()
        waitUntil { tab.requireView().findViewById<View>(R.id.ly_city_aq).visibility == View.VISIBLE }
        assertEquals("北京", tab.text(R.id.tv_city))
        // 156 is above 150, which getAqiLevel(150, 1) places in 轻度. So 156 falls in the 中度污染 band,
        // shown in short form with the long form's colour.
        assertEquals("中度", tab.text(R.id.tv_today_air))
        assertEquals(AqiLevels.getLevelColor("中度污染"), tab.requireView().findViewById<TextView>(R.id.tv_today_air).currentTextColor)
        assertEquals("156", tab.text(R.id.tv_today_air_value))
        assertEquals("301", tab.text(R.id.tv_sort_number))
    }

    @Test
    fun aManualQueryForAnUnknownCityOrNoneToasts() {
        val tab = showTab()
        val query = tab.requireView().findViewById<TextView>(R.id.tv_query)
        query.performClick()
        assertEquals("请输入查询城市", ShadowToast.getTextOfLatestToast())
        // Keeps the two clicks on tv_query 2.1 seconds apart, past a two-second repeat window like
        // the one ClickHelper shows.
        Thread.sleep(2100)
        tab.requireView().findViewById<EditText>(R.id.et_query_content).setText("无此")
        query.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "未查询到该城市空气质量数据" }
    }

    @Test
    fun offlineShowsTheFailurePanel() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // There is no active network before the tab is shown, so it goes straight to the failure
        // panel.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val tab = showTab()
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.rl_network_fail).visibility)
        assertEquals(View.GONE, tab.requireView().findViewById<View>(R.id.sv_content).visibility)
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aqiBandsAndPollutantLevelsAtTheirEdges() {
        // Each pair sits on a band edge: 50 and 51, 100 and 101, 200 and 201, 300 and 301. Both
        // 201 and 300 fall in 重度污染.
        assertEquals(listOf("优", "良", "良", "轻度污染", "中度污染", "重度污染", "重度污染", "严重污染"),
            listOf(50, 51, 100, 101, 200, 201, 300, 301).map { AqiLevels.getAqiLevel(it) })
        // A second argument of 1 returns the short name. 150 is still in 轻度污染.
        assertEquals("轻度", AqiLevels.getAqiLevel(150, 1))
        assertNotEquals(AqiLevels.getAqiColorValue(50), AqiLevels.getAqiColorValue(51))
        // The long and short names of a band map to the same colour.
        assertEquals(AqiLevels.getLevelColor("重度污染"), AqiLevels.getLevelColor("重度"))
        // PM2.5, CO and O3 use their own thresholds. For PM2.5, 35 is the top of 优. For CO, 3
        // already counts as 良. For O3, 200 is still 良.
        assertEquals(listOf("优", "良", "严重污染"), listOf(35, 36, 251).map { AqiLevels.getPm25Level(it) })
        assertEquals(listOf("优", "良", "轻度污染"), listOf(2, 3, 5).map { AqiLevels.getCoLevel(it) })
        assertEquals(listOf("良", "中度污染"), listOf(200, 301).map { AqiLevels.getO3Level(it) })
    }
}
