/*
 * Runs a weather query through WeatherRepository and publishes either the weather data or the
 * error's exception in one LiveData, so observers must check the value's type.
 */
package com.dalnotra.uilla.airquality

import androidx.lifecycle.MutableLiveData
import app.feature.data.air.WeatherRepository
import com.mmll.ddddee.ApiResult
import com.quanorel.eeel.sssee.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The air-quality tab's view model: [result] gets the ZNWeather of a query, or its Exception. */
class AirViewModel(private val weatherRepository: WeatherRepository) : BaseViewModel() {
    val result = MutableLiveData<Any?>()

    fun queryAir(headers: Map<String, Any>, body: Map<String, Any>) = launchRequest {
        // The repository call runs on the IO dispatcher. value is then set through setValue, which
        // needs this coroutine to be back on the main thread.
        result.value = when (val answer = withContext(Dispatchers.IO) { weatherRepository.getWeatherInfo(headers, body) }) {
            is ApiResult.Success -> answer.data
            is ApiResult.Error -> answer.exception
        }
    }
}
