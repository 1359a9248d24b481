/*
 * Shows air quality for the stored or located city and for a city the user types in. On start,
 * updateLocationView uses the network state and the stored location_city to pick a panel. With a
 * stored city it asks the view model to query, and the reply comes back through observeViewModel
 * into onQueryResult, which refills forecastList and qualityParams and has updateAqiViews draw the
 * AQI text, background, pollutant list and forecast bar chart. Tapping the title checks
 * permissions, then asks LocationHelper, whose result is stored in SpHelper and starts the same
 * flow again. A typed city is queried directly in a coroutine and shown in its own section.
 */
package com.dalnotra.uilla.airquality

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.app.ui.base.BaseFragment
import app.widget.dialog.ConfirmDialog
import app.widget.dialog.PermissionDialog
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.gyf.immersionbar.ImmersionBar
import com.helper.common.aqi.AqiLevels
import com.helper.common.aqi.LoadingDialog
import com.mmll.ddddee.CityInfo
import app.network.hosts.ApiClient
import com.qs.camera.shaoguang.R
import com.qs.camera.shaoguang.model.WGWeather.MojiAqiBean
import com.qs.camera.shaoguang.model.WGWeather.MojiAqiForecastBean
import com.qs.camera.shaoguang.model.WGWeather.QualityParameterBean
import com.qs.camera.shaoguang.model.WGWeather.ZNWeather
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tools.common.util.ChartFormatterUtil
import app.location.util.ClickHelper
import com.tools.common.util.DateUtil
import app.location.util.LocationHelper
import app.location.util.NetworkUtils
import app.location.util.PermissionUtils
import app.location.util.SpHelper
import app.widget.dialog.TipDialog
import app.location.util.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.textColor
import org.koin.androidx.viewmodel.ext.android.getViewModel

class AirQualityFragment : BaseFragment<AirViewModel>() {

    /**
     * Created on first use by showLoadingDialog and then reused, so showLoadingDialog and
     * dismissLoading always work on the same instance.
     */
    private var loadingDialog : LoadingDialog? = null

    /**
     * Pollutant rows for the list adapter; onQueryResult clears it before updateAqiViews appends
     * six rows, one per pollutant, when an aqi object is present.
     */
    private val qualityParams = ArrayList<QualityParameterBean>()

    /**
     * Forecast entries for the bar chart; the x-axis label formatter reads this list when labels
     * are drawn, so it must match the entries built from it.
     */
    private val forecastList = ArrayList<MojiAqiForecastBean>()

    /**
     * Replaced by a new TipDialog on each showSettingsDialog call.
     */
    private var settingsDialog: TipDialog? = null

    /**
     * Built once and reused; its confirm listener is set again each time it is shown.
     */
    private var locationDialog: PermissionDialog? = null

    override fun createViewModel(): AirViewModel = getViewModel()

    override fun getLayoutId(): Int = R.layout.fragment_air_quality


    /**
     * Runs updateLocationView right away, so the first screen depends on the network state and on
     * whether a city was stored earlier.
     */
    override fun initView() {


        ImmersionBar.with(this).statusBarView(R.id.layout_xclass).init()

        // Tapping the count text stores true under both "isFirst" and "isFirst1", as the list item
        // click in updateAqiViews also does.
        getCachedView<TextView>(R.id.tv_count).setOnClickListener {
            SpHelper.put("isFirst", true)
            SpHelper.put("isFirst1", true)
        }
        updateLocationView()

        getCachedView<TextView>(R.id.tv_try_again).setOnClickListener {
            onTryAgainClick(it)
        }

        ClickHelper.bindDebouncedClick(
            getCachedView<ImageView>(R.id.iv_back),
            object : ClickHelper.ClickCallback {
                override fun onClick() {

                }
            })

        // Debounced click on the title starts the permission check and location lookup.
        ClickHelper.bindDebouncedClick(getCachedView<TextView>(R.id.tv_title),
            object : ClickHelper.ClickCallback {
                override fun onClick() {


                    checkLocationAndQuery()

                }
            })

        ClickHelper.bindDebouncedClick(getCachedView<TextView>(R.id.tv_query),
            object : ClickHelper.ClickCallback {
                override fun onClick() {

                    // The trimmed input is checked for blank here, which guarantees queryAir gets
                    // at least one character for its last-character test.
                    if (getCachedView<EditText>(R.id.et_query_content).text.toString().trim()
                            .isEmpty()
                    ) {
                        ToastUtil.show("请输入查询城市")
                        return
                    }

                    queryAir(getCachedView<EditText>(R.id.et_query_content).text.toString().trim())
                }
            })
    }


    override fun observeViewModel() {

        // Every value posted to result, whether a ZNWeather, an Exception or null, goes to
        // onQueryResult.
        viewModel.result.observe(requireActivity()) { response ->

            onQueryResult(response)

        }

    }

    override fun onLazyLoad() {
    }

    /**
     * Chooses one of three states. With no network, the content scroll view is hidden and the
     * failure panel is shown. With a network but no stored city, the prompt panel rl_wz is shown
     * and the title asks for a location. With a stored city, the title shows it, the content panel
     * is shown and a query starts. The try-again button and locateCity call this again, so it has
     * to work when called many times.
     */
    private fun updateLocationView() {

        if (NetworkUtils.isNetworkAvailable()) {

            if (SpHelper.getString("location_city").isNullOrEmpty()) {
                getCachedView<TextView>(R.id.tv_title).text = "获取当前位置"
                getCachedView<NestedScrollView>(R.id.sv_content).visibility = View.VISIBLE

                getCachedView<RelativeLayout>(R.id.rl_wz).visibility = View.VISIBLE
                getCachedView<RelativeLayout>(R.id.rl_content).visibility = View.GONE
                getCachedView<RelativeLayout>(R.id.rl_network_fail).visibility = View.GONE


            } else {
                getCachedView<TextView>(R.id.tv_title).text = SpHelper.getString("location_city")
                getCachedView<NestedScrollView>(R.id.sv_content).visibility = View.VISIBLE
                getCachedView<RelativeLayout>(R.id.rl_content).visibility = View.VISIBLE
                getCachedView<RelativeLayout>(R.id.rl_wz).visibility = View.GONE
                getCachedView<RelativeLayout>(R.id.rl_network_fail).visibility = View.GONE

                // Each call with a stored city sends a new request and shows the loading dialog
                // until onQueryResult dismisses it.
                postLocationParams()
            }

        } else {
            getCachedView<NestedScrollView>(R.id.sv_content).visibility = View.GONE
            getCachedView<RelativeLayout>(R.id.rl_network_fail).visibility = View.VISIBLE
            getCachedView<RelativeLayout>(R.id.rl_wz).visibility = View.GONE
            ToastUtil.show("网络不可用")
        }


    }

    /**
     * The view argument is not used; it only re-runs the panel choice, which retries the network
     * check.
     */
    private fun onTryAgainClick(v: View) {

        updateLocationView()
    }

    /**
     * Returns true when the permission is denied; hasAllPermissions relies on that meaning.
     */
    private fun isDenied(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            requireActivity(),
            permission
        ) == PackageManager.PERMISSION_DENIED
    }


    /**
     * Stops at the first denied permission; with no arguments it returns true.
     */
    private fun hasAllPermissions(vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (isDenied(permission)) {
                return false
            }
        }
        return true
    }

    /**
     * Queries one typed city without going through the view model and fills the ly_city_aq section
     * only; it shows no loading dialog. Province and area are sent empty, so the city name alone
     * picks the place.
     */
    private fun queryAir(cityName: String) {

        val headers = mutableMapOf<String, Any>()
        headers["Content-Type"] = "application/x-www-form-urlencoded"

        var params = mutableMapOf<String, Any>()

        params["province"] = ""

        // Appends the city suffix when it is missing; for example "广州" is sent as "广州市" and "广州市"
        // is sent unchanged. An empty name would make substring throw, which the caller prevents.
        if (cityName.substring(cityName.length - 1, cityName.length) != "市") {
            params["city"] = "${cityName}市"
        } else {
            params["city"] = cityName
        }

        params["area"] = ""

        // Launched on the Main dispatcher so the view updates after the suspending postForm call
        // run on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            // Any exception from the request, or from a missing aqi value, is caught here and
            // told as a service error.
            try {
                val apiService = ApiClient(2).createService()
                val body = apiService.postForm(headers, params)

                if (body.code == 200 && body.data != null) {

                    // A data object of any other type is ignored without a message.
                    if (body.data is ZNWeather) {
                        getCachedView<LinearLayout>(R.id.ly_city_aq).visibility = View.VISIBLE
                        getCachedView<TextView>(R.id.tv_city).text = cityName

                        // The aqi value is parsed with toInt, so it must be an integer string; a
                        // missing value throws on !! and ends in the catch below.
                        val todayLevel = AqiLevels.getAqiLevel(
                            body.data.mojiData?.aqi?.value!!.toInt(), 1)

                        setTodayAir(
                            todayLevel,
                            AqiLevels.getLevelColor(
                                AqiLevels.getAqiLevel(body.data.mojiData?.aqi?.value!!.toInt())
                            )
                        )


                        getCachedView<TextView>(R.id.tv_sort_number).text =
                            body.data.mojiData?.aqi?.rank
                        getCachedView<TextView>(R.id.tv_today_air_value).text =
                            body.data.mojiData?.aqi?.value!!

                    }

                } else {
                    ToastUtil.show("未查询到该城市空气质量数据")
                }

            } catch (e: Exception) {
                ToastUtil.show("服务异常，请稍后重试")
            }
        }
    }

    /**
     * Reports only the GPS provider; network-based location is not taken into account.
     */
    private fun isGpsEnabled(): Boolean {
        val lm = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Registers a callback with LocationHelper. State 1 is the only case that stores the result:
     * it writes city, province and district to the keys read by updateLocationView and
     * postLocationParams, then calls updateLocationView, which starts the query. For any other
     * state, including a null state, the toast is picked by checking the network first, then the
     * GPS switch.
     */
    private fun locateCity() {

        LocationHelper.getInstance().updateCallback(object : LocationHelper.LocationCallback {
            override fun onResult(city: CityInfo) {

                when (city.state?.toInt()) {
                    1 -> {
                        SpHelper.put("location_city", city.city)
                        SpHelper.put("location_province", city.province)
                        SpHelper.put("location_district", city.district)
                        updateLocationView()
                    }

                    else -> {
                        if (NetworkUtils.isNetworkAvailable()) {
                            if (isGpsEnabled()) {
                                ToastUtil.show("定位失败")
                            } else {
                                ToastUtil.show("请打开系统定位开关")
                            }

                        } else {
                            ToastUtil.show("请连接网络")
                        }
                    }
                }
            }
        })
    }

    /**
     * When all three location permissions are held, it locates at once. Otherwise the
     * is_aqi_location flag tells whether requestCityLocation has run before. If not, the
     * explanatory PermissionDialog is shown and its confirm starts the system request. If it has,
     * the user is sent to app settings through showSettingsDialog.
     */
    private fun checkLocationAndQuery() {

        if (hasAllPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
            )
        ) {
            locateCity()
        } else {
            if (!SpHelper.contains("is_aqi_location")) {

                if (locationDialog == null) {
                    locationDialog = PermissionDialog(requireActivity(), 3)
                }

                // The listener is set again on each call because the dialog instance is reused.
                locationDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                    override fun onConfirm() {
                        requestCityLocation()
                    }

                })

                locationDialog!!.show()

                locationDialog!!.showDelayed(3)

            } else {
                if (hasAllPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
                    ).not()
                ) {

                    showSettingsDialog()
                } else {
                    locateCity()
                }
            }
        }

    }

    /**
     * The result of subscribe is not kept, so nothing here cancels the subscription.
     */
    @SuppressLint("CheckResult")
    private fun requestCityLocation() {

        // The flag is stored on every emission, granted or not, so later title taps take the
        // settings-dialog path in checkLocationAndQuery instead of asking again.
        val rxPermissions = RxPermissions(requireActivity())
        // requestEachCombined emits once for all three permissions: locateCity when all are
        // granted, else the settings dialog.
        rxPermissions.requestEachCombined(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        ).subscribe { permission ->

            SpHelper.put("is_aqi_location", true)

            // Both denial branches show the same settings dialog, whether or not the system would
            // show a rationale.
            if (permission.granted) {
                locateCity()
            } else if (permission.shouldShowRequestPermissionRationale) {
                showSettingsDialog()
            } else {
                showSettingsDialog()
            }
        }
    }

    /**
     * Safe to call when no dialog was ever created or it is already hidden.
     */
    private fun dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
    }

    /**
     * Aqi object of the last moji response, set by onQueryResult just before updateAqiViews reads
     * it.
     */
    private var currentAqi: MojiAqiBean? = null

    /**
     * Maps the AQI value to one of six backgrounds: up to 50, 51 to 100, 101 to 150, 151 to 200,
     * 201 to 300, and above 300. For example, 75 gives bg_2, 300 gives bg_5 and 301 gives bg_6.
     * Values below 0 fall into the first branch, so every Int gets an image.
     */
    private fun setAirBackground(value: Int) {

        if (value <= 50) {
            getCachedView<ImageView>(R.id.iv_bg_air_top).setImageResource(R.mipmap.icon_air_bg_1)
        } else if (51 <= value && value < 101) {
            getCachedView<ImageView>(R.id.iv_bg_air_top).setImageResource(R.mipmap.icon_air_bg_2)
        } else if (101 <= value && value < 151) {
            getCachedView<ImageView>(R.id.iv_bg_air_top).setImageResource(R.mipmap.icon_air_bg_3)
        } else if (151 <= value && value < 201) {
            getCachedView<ImageView>(R.id.iv_bg_air_top).setImageResource(R.mipmap.icon_air_bg_4)
        } else if (201 <= value && value < 301) {
            getCachedView<ImageView>(R.id.iv_bg_air_top).setImageResource(R.mipmap.icon_air_bg_5)
        } else if (value > 300) {
            getCachedView<ImageView>(R.id.iv_bg_air_top).setImageResource(R.mipmap.icon_air_bg_6)
        }
    }

    /**
     * Expects onQueryResult to have cleared and refilled the shared lists. It runs inside
     * onQueryResult's try block, so a NumberFormatException from any value string here ends in
     * that method's toast.
     */
    private fun updateAqiViews() {
        if (currentAqi != null) {
            getCachedView<TextView>(R.id.tv_count).text = currentAqi!!.value

            // An empty aqi value counts as 0, which gives the lowest level and the first
            // background.
            getCachedView<TextView>(R.id.tv_type).text =
                AqiLevels.getAqiLevel(if (TextUtils.isEmpty(currentAqi?.value)) 0 else currentAqi!!.value!!.toInt())

            setAirBackground(if (TextUtils.isEmpty(currentAqi?.value)) 0 else currentAqi!!.value!!.toInt())


            qualityParams.add(
                QualityParameterBean(
                    "PM2.5",
                    "细颗粒物",
                    if (TextUtils.isEmpty(currentAqi?.pm25C)) 0 else currentAqi!!.pm25C!!.toDouble()
                        .toInt(),
                    AqiLevels.getPm25Level(if (TextUtils.isEmpty(currentAqi?.pm25C)) 0 else currentAqi!!.pm25C!!.toDouble().toInt())
                )
            )
            qualityParams.add(
                QualityParameterBean(
                    "PM10",
                    "粗颗粒物",
                    if (TextUtils.isEmpty(currentAqi?.pm10C)) 0 else currentAqi!!.pm10C!!.toDouble()
                        .toInt(),
                    AqiLevels.getPm10Level(if (TextUtils.isEmpty(currentAqi?.pm10C)) 0 else currentAqi!!.pm10C!!.toDouble().toInt())
                )
            )
            qualityParams.add(
                QualityParameterBean(
                    "SO2",
                    "二氧化硫",
                    if (TextUtils.isEmpty(currentAqi?.so2C)) 0 else currentAqi!!.so2C!!.toDouble()
                        .toInt(),
                    AqiLevels.getSo2Level(if (TextUtils.isEmpty(currentAqi?.so2C)) 0 else currentAqi!!.so2C!!.toDouble().toInt())
                )
            )
            qualityParams.add(
                QualityParameterBean(
                    "NO2",
                    "二氧化氮",
                    if (TextUtils.isEmpty(currentAqi?.no2C)) 0 else currentAqi!!.no2C!!.toDouble()
                        .toInt(),
                    AqiLevels.getNo2Level(if (TextUtils.isEmpty(currentAqi?.no2C)) 0 else currentAqi!!.no2C!!.toDouble().toInt())
                )
            )
            qualityParams.add(
                QualityParameterBean(
                    "O3",
                    "臭氧",
                    if (TextUtils.isEmpty(currentAqi?.o3C)) 0 else currentAqi!!.o3C!!.toDouble()
                        .toInt(),
                    AqiLevels.getO3Level(if (TextUtils.isEmpty(currentAqi?.o3C)) 0 else currentAqi!!.o3C!!.toDouble().toInt())
                )
            )
            qualityParams.add(
                QualityParameterBean(
                    "CO",
                    "一氧化碳",
                    if (TextUtils.isEmpty(currentAqi?.coC)) 0 else currentAqi!!.coC!!.toDouble()
                        .toInt(),
                    AqiLevels.getCoLevel(if (TextUtils.isEmpty(currentAqi?.coC)) 0 else currentAqi!!.coC!!.toDouble().toInt())
                )
            )
        }

        //空气质量预报柱状图
        if (forecastList.isNotEmpty()) {

            // Drops the first forecast entry from the shared list, so the bars, the axis range and
            // the labels all count only the entries that remain.
            forecastList.removeAt(0)

            val measureBarChart = getCachedView<BarChart>(R.id.linechartview)

            measureBarChart.setNoDataText("没有数据哦")
            measureBarChart.setScaleEnabled(false)//不允许缩放
            measureBarChart.setDoubleTapToZoomEnabled(false)//禁止双击缩放

            // The extra 20 at the bottom leaves room for the slightly rotated date labels.
            measureBarChart.setExtraOffsets(0F, 0F, 0F, 20F)//默认底部会空出部分

            measureBarChart.xAxis.setDrawGridLines(false)//设置x轴网格

            measureBarChart.description.isEnabled = false

            // 取消图例显示
            measureBarChart.legend.isEnabled = false

            measureBarChart.animateXY(2500, 2500) // 动画

            //x轴底部
            val xAxis = getCachedView<BarChart>(R.id.linechartview).xAxis
            xAxis.position = XAxis.XAxisPosition.BOTTOM

            xAxis.axisMinimum = 0f

            // With 6 entries left this sets the maximum to 6, but the assignments a few lines
            // below replace both bounds.
            xAxis.axisMaximum = forecastList.size.toFloat()

            getCachedView<BarLineChartBase<*>>(R.id.linechartview).setVisibleXRange(
                0f, forecastList.size.toFloat()
            )

            xAxis.labelCount = forecastList.size

            // These bounds, half a bar beyond the first and last entries, replace the ones computed
            // above; the later assignment wins.
            xAxis.axisMinimum = -0.5F//设置x轴左侧间距
            // For example, with 5 entries the axis runs from -0.5 to 4.5, so the bars at x 0 to 4
            // sit centred with half a slot on each side.
            xAxis.axisMaximum = forecastList.size - 0.5F//设置x轴右侧间距

            xAxis.granularity = 1F //设置x轴间隔点1

            xAxis.textSize = 11F //设置字体大小
            xAxis.textColor = Color.parseColor("#B3B3B3") //设置轴标签的颜色

            // 自定义X轴标签

            xAxis.valueFormatter = object : ValueFormatter() {

                // Turns the x value into an index by truncation. A date string in yyyy-MM-dd form
                // is shown as MM/dd, and an index past the end of the list gives an empty label.
                override fun getFormattedValue(value: Float): String {

                    val index = value.toInt()

                    return if (index < forecastList.size) {
                        DateUtil.dateToStr(
                            DateUtil.strToDate(forecastList[index].date, "yyyy-MM-dd"), "MM/dd"
                        )
                    } else {

                        ""
                    }
                }
            }

            xAxis.setLabelRotationAngle(5F)

            //禁用右边y轴
            val rightAxis = getCachedView<BarChart>(R.id.linechartview).axisRight
            rightAxis.isEnabled = false

            //左Y轴
            val leftAxis = getCachedView<BarChart>(R.id.linechartview).axisLeft
            //设置标签的位置在图表外侧
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            leftAxis.setDrawGridLines(false)//设置y轴网格

            // The y range is fixed at 0 to 500 whatever the forecast values are, so bar heights
            // can be compared across updates.
            leftAxis.axisMaximum = 500F//设置y轴最大值
            leftAxis.axisMinimum = 0F//设置y轴最小值

            leftAxis.textSize = 11F //设置字体大小
            leftAxis.textColor = Color.parseColor("#B3B3B3") //设置轴标签的颜色

            val yValues: MutableList<BarEntry> = ArrayList()
            val colors = ArrayList<Int>()

            // Entry i is placed at x = i, matching the index the label formatter reads back. Each
            // bar gets its own color from its AQI value, in the same order as the entries.
            for (i in forecastList.indices) {
                // 对应点的柱状值
                val rateMeasure = forecastList[i].value.toFloat()
                yValues.add(BarEntry(i.toFloat(), rateMeasure).apply {
                    data = forecastList[i].value.toString()
                })

                colors.add(
                    AqiLevels.getAqiColorValue(forecastList[i].value)
                )
            }

            // create a dataset and give it a type
            val dataSet = BarDataSet(yValues, "")
            // The colors list assigned two lines below takes the place of this single color, one
            // color per bar.
            dataSet.color = Color.parseColor("#333333")
            dataSet.valueTextSize = 12f
            dataSet.colors = colors
            dataSet.setDrawValues(true)
            dataSet.valueFormatter = ChartFormatterUtil.getFormatter(0f)
            dataSet.valueTextColor = Color.parseColor("#FFFFFF")

            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(dataSet)

            // create a data object with the data sets
            val data = BarData(dataSets)

            // 设置显示数值的柱子细度
            data.barWidth = 0.5f

            // set data
            measureBarChart.data = data


            measureBarChart.invalidate()

        }

        // The adapter is recreated on each update and given this response's qualityParams list.
        val adapter = QualityParamAdapter()

        getCachedView<RecyclerView>(R.id.rcv_quality_parameter).adapter = adapter

        adapter.setNewData(qualityParams)

        // Tapping any pollutant row stores true under "isFirst" and "isFirst1", like the tv_count
        // click.
        adapter.setOnItemClickListener { _, _, _ ->
            SpHelper.put("isFirst", true)
            SpHelper.put("isFirst1", true)
        }

    }

    /**
     * A new TipDialog is built on each call and replaces the field; confirming opens this app's
     * system settings page.
     */
    private fun showSettingsDialog() {

        settingsDialog = TipDialog(requireActivity(), 3)
        settingsDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                PermissionUtils.openAppSettings(requireActivity())
            }
        })
        settingsDialog!!.show()

    }

    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(requireActivity())
            loadingDialog!!.show()
        } else {
            loadingDialog!!.show()
        }
    }

    /**
     * Sends the stored province, city and district as form fields through the view model; the
     * reply reaches onQueryResult, which hides the loading dialog shown here.
     */
    private fun postLocationParams() {

        showLoadingDialog()

        val headers = mutableMapOf<String, Any>()
        headers["Content-Type"] = "application/x-www-form-urlencoded"


        var params = mutableMapOf<String, Any>()

        params["province"] = SpHelper.getString("location_province")

        params["city"] = SpHelper.getString("location_city")

        params["area"] = SpHelper.getString("location_district")

        viewModel.queryAir(headers,params)

    }

    /**
     * The loading dialog is dismissed first, so it closes even when the response is null, of an
     * unhandled type or from a provider other than "moji"; those cases return without a message.
     * Only a moji response with mojiData refreshes the screen.
     */
    private fun onQueryResult(response: Any?) {
        dismissLoading()
        if (response == null) {
            return
        }
        try {
            if (response is Exception) {
                ToastUtil.show("服务异常，请稍后重试")
            } else if (response is ZNWeather) {

                if (response.weatherProvider == "moji") {

                    if (response.mojiData == null) {
                        return
                    }

                    // Cleared before refilling so that updateAqiViews sees only this response's
                    // forecast and pollutants.
                    forecastList.clear()
                    qualityParams.clear()

                    // A null forecast leaves forecastList empty, so updateAqiViews skips the
                    // chart.
                    response.mojiData?.aqiForecast?.let { forecastList.addAll(it) }

                    currentAqi = response.mojiData?.aqi

                    updateAqiViews()
                }
            }
        } catch (e: Exception) {
            ToastUtil.show("服务异常，请稍后重试")
        }
    }

    private fun setTodayAir(value: String, color: Int) {

        getCachedView<TextView>(R.id.tv_today_air).text = value

        getCachedView<TextView>(R.id.tv_today_air).textColor = color

    }

    /**
     * The cached views belong to the view tree being destroyed; clearing the cache makes lookups
     * after the view is recreated find the new views instead of the old ones.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Maps a view id to the view first found for it in this fragment's view tree.
     */
    private val viewCache = mutableMapOf<Int, View>()

    // 缓存已查找过的视图
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getCachedView(id: Int): T {

        var view = viewCache[id]

        return if (view != null) {
            view as T
        } else {

            view = this.view?.findViewById<View>(id)
            if (view != null) {

                viewCache[id] = view

            }

            view as T
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

}
