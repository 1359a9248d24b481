/*
 * Runs one-shot, high-accuracy AMap location requests and reports each result to one registered
 * LocationCallback as a CityInfo. The lazily built singleton sets up its client in the init block,
 * so the client exists before updateCallback is called. updateCallback replaces the callback and
 * restarts locating; the listener fills the shared CityInfo, calls the callback, then stops the
 * client.
 */
package app.location.util

import android.text.TextUtils
import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.dqkm.dddpp.AppContextProvider
import com.mmll.ddddee.CityInfo

/**
 *    desc   : 高德定位回调帮助类
 */
class LocationHelper private constructor(){
    private var callback: LocationCallback? = null
    /**
     * One CityInfo is reused for every result, so a field that a later result does not set keeps
     * its earlier value.
     */
    private var locationData = CityInfo()
    lateinit var mLocationOption: AMapLocationClientOption
    lateinit var mLocationClient: AMapLocationClient

    companion object {
        /**
         * SYNCHRONIZED lazy builds exactly one instance even when getInstance is called from
         * several threads at once.
         */
        private val instanceHolder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocationHelper() }
        fun getInstance(): LocationHelper = instanceHolder.value
    }

    interface LocationCallback {
        fun onResult(data: CityInfo)
    }

    /**
     * Only the latest listener is kept; a result arriving after this call goes to it.
     */
    fun updateCallback(listener: LocationCallback) {
        if (mLocationClient != null) {
            this.callback = listener
            // 停止上一次定位，重新开始定位
            mLocationClient.stopLocation()
            // Stopping first cancels any request in progress, so the restart begins a fresh single
            // fix.
            mLocationClient.startLocation()
        }
    }

    /**
     * 初始化定位
     */
    fun initLocation() {
        mLocationClient = AMapLocationClient(AppContextProvider.getContext())
        // 设置定位回调监听
        mLocationClient.setLocationListener(locationListener)
        // 初始化AMapLocationClientOption对象
        mLocationOption = AMapLocationClientOption()
        // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        // 单次定位
        mLocationOption.setOnceLocation(true)
        mLocationOption.setOnceLocationLatest(true)
        // Address fields are requested because the listener reads province, city, district and
        // adCode.
        mLocationOption.isNeedAddress = true
        mLocationOption.httpTimeOut = 10000
        // 设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
    }

    //定位回调监听
    private val locationListener = AMapLocationListener { aMapLocation: AMapLocation? -> //可在其中解析amapLocation获取相应内容。
        if (aMapLocation != null) {
            // A nonzero errorCode marks the result failed and leaves the other fields as they
            // were.
            if (aMapLocation.errorCode == 0) {
                //可在其中解析amapLocation获取相应内容。
                Log.e("123:","province:"+aMapLocation.province+"="+"city:"+aMapLocation.city+"="+"district"+aMapLocation.district)
                Log.e("123:","poiName:"+aMapLocation.poiName+"="+"aoiName:"+aMapLocation.aoiName);
                Log.e("123:","amapLocation:"+aMapLocation)
                // An empty adCode counts as failure even when errorCode is 0.
                if (TextUtils.isEmpty(aMapLocation.adCode)) { // 区县code
                    locationData.setState(0) // 定位失败
                } else {
                  // Cities matching these names get a fixed code instead of adCode, and province,
                  // district and aoiName are not written.
                  if (aMapLocation.city.contains("香港")) {
                        locationData.setCity(aMapLocation.city)
                        locationData.setState(1) // 定位成功
                        locationData.setCode("810000")
                        locationData.setLatitude(aMapLocation.latitude)
                        locationData.setLongitude(aMapLocation.longitude)
                    } else if (aMapLocation.city.contains("澳门")) {
                        locationData.setCity(aMapLocation.city)
                        locationData.setState(1) // 定位成功
                        locationData.setCode("820000")
                        locationData.setLatitude(aMapLocation.latitude)
                        locationData.setLongitude(aMapLocation.longitude)
                    }   else {
                        locationData.setProvince(aMapLocation.province)
                        locationData.setCity(aMapLocation.city)
                        locationData.setDistrict(aMapLocation.district)
                        locationData.setAoiName(aMapLocation.aoiName)
                        locationData.setLatitude(aMapLocation.latitude)
                        locationData.setLongitude(aMapLocation.longitude)
                        locationData.setState(1) // 定位成功
                        locationData.setCode(aMapLocation.adCode)
                    }
                }
            } else {
                locationData.setState(0) // 定位失败
            }
            // Called for success and failure alike; a null location skips the callback but still
            // stops the client below.
            callback?.onResult( locationData)
        }
        //停止定位
        if(mLocationClient!=null)    mLocationClient.stopLocation()
    }

    /**
     * This block runs after locationListener is initialized because it comes later in the class;
     * moved above it, setLocationListener would receive null.
     */
    init {
        initLocation()
    }
}
