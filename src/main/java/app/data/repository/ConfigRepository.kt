/*
 * Passes a config update request to the remote data source and returns its ApiResult, Success or
 * Error, to the view model unchanged.
 */
package app.data.repository

import app.data.repository.remote.RemoteDataSource
import com.mmll.ddddee.ApiResult
import com.mmll.ddddee.ConfigRequest
import com.mmll.ddddee.ConfigResult

class ConfigRepository(private val mainDatasource: RemoteDataSource
) {
    /**
     * Returns the data source's result as is, so a failure reaches the caller unchanged.
     */
    suspend fun getUpdate(request: ConfigRequest): ApiResult<ConfigResult> {
        val result = mainDatasource.getUpdateStatu(request)
        if (result is ApiResult.Success) {
        }
        return result
    }
}
