package app.location.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.dqkm.dddpp.AppContextProvider
import com.mmll.ddddee.ApiResult
import java.io.IOException
import kotlinx.coroutines.CancellationException

object NetworkUtils {
/**
 * 检查网络是否可用
 * @return true:网络可用 false:网络不可用
 */
fun isNetworkAvailable(): Boolean {
    val context = AppContextProvider.getContext()
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val network = connectivityManager?.activeNetwork
        val capabilities = connectivityManager?.getNetworkCapabilities(network)
        // Only Wi-Fi, cellular or ethernet transports count, so a network with any other transport
        // reports false. A null manager or no active network also gives false. This checks for a
        // transport, not for working internet.
        capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
    } else {
        // Before API 23 only Wi-Fi and mobile types count.
        @Suppress("DEPRECATION")
        val networkInfo = connectivityManager?.activeNetworkInfo
        @Suppress("DEPRECATION")
        networkInfo?.let {
            it.type == ConnectivityManager.TYPE_WIFI || it.type == ConnectivityManager.TYPE_MOBILE
        } ?: false
    }
}

/**
 * 安全地执行 API 调用并捕获所有异常
 * @param call 需要执行的 API 调用
 * @return ApiResult<T> 包裹的结果，要么是成功数据，要么是错误信息
 */
suspend fun <T> safeApiCall(call: suspend () -> ApiResult<T>): ApiResult<T> {
    return try {
        call()
    } catch (e: Exception) {
        // Every Exception but a coroutine's cancellation, which goes on to the caller, becomes an
        // ApiResult.Error. The message keeps the exception's toString.
        if (e is CancellationException) throw e
        ApiResult.Error(IOException("Failed to ad$e"))
    }
}
}
