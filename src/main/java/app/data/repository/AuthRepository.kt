package app.data.repository

import app.data.repository.remote.BooleanCallback
import com.mmll.ddddee.ApiResult
import com.mmll.ddddee.LoginResult

class AuthRepository(private val loginRemoteDataSource: BooleanCallback) {
    /**
     * The request map and both header values go to the data source untouched; nothing is added or
     * checked here.
     */
    suspend fun getSMS(request: Map<String, Any>,
        authorization: String,
        xSignature: String) : ApiResult<Any> {
        val result = loginRemoteDataSource.getSMS(request, authorization,xSignature)
        if (result is ApiResult.Success) {
            //如果成功，你可以在这里
        }
        return result
    }

    /**
     * Like getSMS, the result is returned exactly as the data source gave it.
     */
    suspend fun login(request: Map<String, Any>,
        authorization: String,
        xSignature: String) : ApiResult<LoginResult> {
        val result = loginRemoteDataSource.login(request,authorization,xSignature)
        if(result is ApiResult.Success){
        }
        return result
    }
}
