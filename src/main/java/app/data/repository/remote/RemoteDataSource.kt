/*
 * Makes the app's network requests. Each public method wraps a request method in
 * NetworkUtils.safeApiCall. Each request method builds a fresh ApiClient(2) service, makes one
 * call and maps the response envelope's code to an ApiResult. Nothing is cached or shared between
 * calls, so one instance can serve every repository that Koin hands it to.
 */
package app.data.repository.remote

import android.util.Log
import app.location.util.NetworkUtils
import app.location.util.ToastUtil
import app.network.hosts.ApiClient
import com.mmll.ddddee.ApiResult
import com.mmll.ddddee.ConfigRequest
import com.mmll.ddddee.ConfigResult
import com.mmll.ddddee.FeedbackRequest
import com.mmll.ddddee.LoginResult
import com.qs.camera.shaoguang.model.WGWeather.ZNWeather
import java.io.IOException

/**
 * Public calls go through NetworkUtils.safeApiCall. Request methods turn only response code 200
 * into Success and every other code into an Error wrapping an IOException.
 */
class RemoteDataSource {

    /**
     * The weather body is a free-form map, unlike the typed config and feedback requests, and it
     * goes to the service unchecked.
     */
    suspend fun getWeatherInfo(headers: Map<String, Any>, requestBody: Map<String, Any>): ApiResult<ZNWeather> {
        return NetworkUtils.safeApiCall {
            getWeather(headers,requestBody)
        }
    }
    suspend fun getUpdateStatu(requestBody: ConfigRequest): ApiResult<ConfigResult> {
        return NetworkUtils.safeApiCall {
            updateStatu(requestBody)
        }
    }

    suspend fun feedback(requestBody: FeedbackRequest): ApiResult<String> {
        return NetworkUtils.safeApiCall {
            requestFeedback(requestBody)
        }
    }

    suspend fun getSMS(headers: Map<String, Any>,phone: String, from: String,): ApiResult<Any> {
        return NetworkUtils.safeApiCall {
            requestSMS(headers,phone,from)
        }
    }

    /**
     * The phone and code go straight to the request, and nothing here checks their format.
     */
    suspend fun login(headers: Map<String, Any>,phone: String, code: String): ApiResult<LoginResult> {
        return NetworkUtils.safeApiCall {
            requestLogin(headers,phone,code)
        }
    }

   private suspend fun requestFeedback(requestBody: FeedbackRequest ): ApiResult<String> {
        // A new client and service are built on every request, the same as in the other request
        // methods.
        val response = ApiClient(2).createService().feedback(requestBody)
        if (response.code == 200) {
            return ApiResult.Success(response.data)
        } else {

            // The server message is appended with no separator, so "Failed to get feedback" plus
            // "busy" reads "Failed to get feedbackbusy".
            return ApiResult.Error(IOException("Failed to get feedback" + response.message))
        }
    }

      /**
       * Not private, so callers can reach it without the safeApiCall wrapping that login
       * applies.
       */
      suspend fun requestLogin(headers: Map<String, Any>,phone: String, code: String): ApiResult<LoginResult> {
        // The service takes phone and code before headers, which is not the order of this method's
        // own parameters.
        val response = ApiClient(2).createService().login(phone,code,headers)
        if (response.code == 200) {
            return ApiResult.Success(response.data)
        } else {

            // The Error text is the server message alone, with no prefix.
            return ApiResult.Error(IOException(response.message.toString()) )
        }
    }

    private suspend fun requestSMS(headers: Map<String, Any>, phone: String, from: String): ApiResult<Any> {
        // Here headers come first, in the same order as the method's parameters.
        val response = ApiClient(2).createService().sendSms(headers,phone,from)
        if (response.code == 200) {
            return ApiResult.Success(response.data)
        } else {

            return ApiResult.Error(IOException(response.message.toString()) )
        }
    }

     /**
      * Also public, so callers can skip the wrapping in getUpdateStatu.
      */
     suspend fun updateStatu(requestBody: ConfigRequest): ApiResult<ConfigResult> {
        val response = ApiClient(2).createService().updateStatu(requestBody)
        if (response.code == 200) {
            return ApiResult.Success(response.data)
        } else {

            // The prefix "Failed to ad" is joined to the message with no separator, as in the
            // feedback request.
            return ApiResult.Error(IOException("Failed to ad" + response.message))
        }
    }

/**
 * A non-200 reply here also shows the server message as a toast before the Error is returned, so
 * this request has a UI side effect the others lack.
 */
private suspend fun getWeather(headers: Map<String, Any>, requestBody: Map<String, Any>): ApiResult<ZNWeather> {
    // The header and body maps are passed to the service exactly as the caller built them.
    val response = ApiClient(2).createService().getWeather(headers,requestBody)
    // Logged before the code check, so failing codes are recorded as well.
    Log.e("天气数据","获取数据"+response.code )
    if (response.code == 200) {
        return ApiResult.Success(response.data)
    } else {
        ToastUtil.show(response.message)
        return ApiResult.Error(IOException("Failed to get weather" + response.message))
    }
}

}
