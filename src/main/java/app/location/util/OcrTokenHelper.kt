/*
 * Obtains an OCR access token for callers. initialize stores the caller's context and callbacks in
 * shared fields and reads the API key pair from SpHelper. It then either fetches missing keys
 * remotely or goes straight to the SDK's key-based token init. Results come back through those
 * stored callbacks. If initialize runs again before an earlier call finishes, the earlier outcome
 * reaches the newer callbacks.
 */
package app.location.util

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.widget.Toast

import app.remote.util.KeyCallback
import app.remote.util.KeyFetcher

import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken

import org.jetbrains.anko.runOnUiThread

/**
 * The object holds a Context in a static field, and this annotation lets that pass lint.
 */
@SuppressLint("StaticFieldLeak")
object OcrTokenHelper {

    /**
     * Keeps the last context given, which may be an Activity, until the next initialize replaces
     * it.
     */
    private var savedContext: Context? = null
    private var boolCallback: BooleanCallback? = null
    private var tokenCallback: TokenCallback? = null
    private var apiKey: String? = null
    private var secretKey: String? = null


    // Token 回调接口
    interface TokenCallback {
        fun onSuccess(token: String)

        fun onError(error: String)
    }

    // 布尔回调
    interface BooleanCallback {
        /**
         * The parameter is nullable in the signature, but this code only ever passes true or
         * false.
         */
        fun onResult(result: Boolean?)
    }

    // 初始化方法：本地没有 AK/SK 时先远程获取，再初始化 OCR
    fun initialize(
        context: Context?,
        callback: BooleanCallback?,
        ocrType: Int,
        tokenCallback: TokenCallback?
    ) {
        // These fields hold the latest call's arguments. Each call replaces them, and both init
        // paths read them.
        savedContext = context
        boolCallback = callback
        this.tokenCallback = tokenCallback

        // 从SP中获取API Key和Secret Key
        apiKey = SpHelper.getString("baidu_ak")
        // SpHelper.getString returns an empty string for a missing key, so an unset key counts as
        // missing.
        secretKey = SpHelper.getString("baidu_sk")
        // If either key is missing, both are fetched remotely. They are then saved to SP, so later
        // calls start OCR directly.
        if (StringUtil.isEmpty(apiKey) || StringUtil.isEmpty(secretKey)) {
            fetchKeys(ocrType)
        } else {
            initOcrAccessToken(ocrType)
        }
    }

    private fun showToast(
        context: Context?,
        msg: String
    ) {
        // The SDK calls back on its own thread, so the Toast is shown on the main thread.
        context?.runOnUiThread { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    }

    private fun initOcrAccessToken(ocrType: Int) {
        // The SDK is handed apiKey and secretKey from the fields at call time, so they must be set
        // before this runs.
        OCR.getInstance(savedContext).initAccessTokenWithAkSk(object : OnResultListener<AccessToken> {
            override fun onResult(result: AccessToken) {
                Log.e("AK，SK方式获取token成功", "信息")
                // 触发回调
                if (boolCallback != null) {
                    // The boolean callback only gets true, while the token itself goes only to the
                    // token callback.
                    boolCallback!!.onResult(true)
                }
                if (tokenCallback != null) {
                    tokenCallback!!.onSuccess(result.accessToken)
                }
            }

            override fun onError(error: OCRError) {
                error.printStackTrace()
                Log.e("AK，SK方式获取token失败", error.message.toString())
                when (error.errorCode) {
                    // Only these two error codes show a message; any other error is only logged.
                    283504 -> showToast(savedContext, "请检查网络是否连接!")
                    283602 -> showToast(savedContext, "请确保不要改变设备的本地时间!")
                    else -> {}
                }

                // 触发失败回调

                if (boolCallback != null) {
                    boolCallback!!.onResult(false)
                }
                if (tokenCallback != null) {
                    // On failure the token callback still gets onSuccess, with an empty token;
                    // onError is used only when fetching the keys fails.
                    tokenCallback!!.onSuccess("")
                }
            }
        }, savedContext, apiKey, secretKey)
    }

    private fun fetchKeys(ocrType: Int) {
        KeyFetcher.fetch(
            "sgxj",
            false, "lxqskj",
            object : KeyCallback() {
                // Only the token callback hears of this failure; the boolean callback is never
                // called.
                override fun onFailed() {
                    if (tokenCallback != null) {
                        tokenCallback!!.onError("get id failed")
                    }
                }

                override fun onKeysReceived(apiKey: String?, secretKey: String?) {
                    // The fields are set before initOcrAccessToken because it reads apiKey and
                    // secretKey from them, not from parameters.
                    OcrTokenHelper.apiKey = apiKey
                    OcrTokenHelper.secretKey = secretKey
                    // If the fetcher passes null, SpHelper.put removes the key, so the next
                    // initialize fetches the keys again.
                    SpHelper.put("baidu_ak", apiKey)
                    SpHelper.put("baidu_sk", secretKey)

                    // The field is copied to a local so that the null check holds for a mutable
                    // field.
                    val context = savedContext
                    // With no context, OCR is not started and neither callback fires.
                    if (context != null) {
                        // 在主线程中初始化 OCR
                        context.runOnUiThread {
                            initOcrAccessToken(ocrType)
                        }
                    }
                }
            }
        )
    }
}
