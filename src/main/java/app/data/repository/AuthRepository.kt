package app.data.repository

import app.data.repository.remote.RemoteDataSource
import com.mmll.ddddee.ApiResult
import com.mmll.ddddee.LoginResult

class AuthRepository(private val loginRemoteDataSource: RemoteDataSource) {
    /**
     * The headers, the phone and the sender go to the data source untouched; nothing is added or
     * checked here.
     */
    suspend fun getSMS(headers: Map<String, Any>,
        phone: String,
        from: String) : ApiResult<Any> {
        val result = loginRemoteDataSource.getSMS(headers, phone,from)
        if (result is ApiResult.Success) {
            //如果成功，你可以在这里
        }
        return result
    }

    /**
     * Like getSMS, the result is returned exactly as the data source gave it.
     */
    suspend fun login(headers: Map<String, Any>,
        phone: String,
        code: String) : ApiResult<LoginResult> {
        val result = loginRemoteDataSource.login(headers,phone,code)
        if(result is ApiResult.Success){
        }
        return result
    }
}
