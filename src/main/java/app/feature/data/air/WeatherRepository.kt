/*
 * Forwards weather requests to RemoteDataSource and returns its ApiResult unchanged. On a non-200
 * reply the data source has already shown a toast.
 */
package app.feature.data.air

import app.data.repository.remote.RemoteDataSource
import com.mmll.ddddee.ApiResult
import com.qs.camera.shaoguang.model.WGWeather.ZNWeather

/** The weather repository. */
class WeatherRepository(private val dataSource: RemoteDataSource) {
    suspend fun getWeatherInfo(headers: Map<String, Any>, body: Map<String, Any>): ApiResult<ZNWeather> =
        dataSource.getWeatherInfo(headers, body)
}
