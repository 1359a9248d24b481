// Stand-in for the AMap location SDK (com.amap.api.location, not served here): a fix is the
// device's last known location (LocationManager), its address comes from android.location.Geocoder,
// and a missing fix gives a non-zero errorCode. Results arrive on the main thread.
package com.amap.api.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import java.util.Locale

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}

class AMapLocation(val errorCode: Int, val latitude: Double = 0.0, val longitude: Double = 0.0) {
    var province: String = ""
    var city: String = ""
    var district: String = ""
    var adCode: String = ""
    var poiName: String = ""
    var aoiName: String = ""

    override fun toString() = "AMapLocation(errorCode=$errorCode, $latitude,$longitude, $province $city $district $adCode)"

    companion object {
        const val ERROR_CODE_FAILURE_LOCATION = 12
    }
}

class AMapLocationClientOption {
    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    var locationMode = AMapLocationMode.Hight_Accuracy
    var isOnceLocation = false
    var isOnceLocationLatest = false
    var isNeedAddress = true
    var httpTimeOut: Long = 30000

    fun setLocationMode(mode: AMapLocationMode) = apply { locationMode = mode }
    fun setOnceLocation(once: Boolean) = apply { isOnceLocation = once }
    fun setOnceLocationLatest(latest: Boolean) = apply { isOnceLocationLatest = latest }
}

class AMapLocationClient(context: Context) {
    private val context = context.applicationContext
    /** Where the addresses come from. */
    val geocoder = Geocoder(this.context, Locale.CHINA)
    private val handler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null
    private var option = AMapLocationClientOption()
    private var started = false

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption) {
        this.option = option
    }

    fun startLocation() {
        started = true
        // Delivers a single result per startLocation whatever isOnceLocation says, and ignores the
        // mode and timeout; the AMap SDK keeps reporting at its interval until stopLocation while
        // once-location is off.
        handler.post { if (started) listener?.onLocationChanged(locate()) }
    }

    fun stopLocation() {
        started = false
    }

    @SuppressLint("MissingPermission")
    private fun locate(): AMapLocation {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix: Location = try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        } ?: return AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION)
        val location = AMapLocation(0, fix.latitude, fix.longitude)
        if (option.isNeedAddress) {
            @Suppress("DEPRECATION")
            geocoder.getFromLocation(fix.latitude, fix.longitude, 1)?.firstOrNull()?.let {
                location.province = it.adminArea ?: ""
                location.city = it.locality ?: ""
                location.district = it.subLocality ?: ""
                location.adCode = it.postalCode ?: ""
                location.aoiName = it.featureName ?: ""
            }
        }
        return location
    }
}
