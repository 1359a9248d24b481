package app.data.repository

import app.data.repository.remote.BooleanCallback
import com.mmll.ddddee.ApiResult
import com.mmll.ddddee.ConfigRequest
import com.mmll.ddddee.ConfigResult

class DefinitionsKt(private val mainDatasource: BooleanCallback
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
