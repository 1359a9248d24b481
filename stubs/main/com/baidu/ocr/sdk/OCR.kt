// Stand-in for the OCR SDK (com.baidu.ocr.sdk, not served here): gets an access token for an
// AK/SK pair from the token service at "oauth/2.0/token" of the host that the system property
// "app.hosts" names (else the service's own host), and answers on a background thread.
package com.baidu.ocr.sdk

import android.content.Context
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

interface OnResultListener<T> {
    fun onResult(result: T)

    fun onError(error: OCRError)
}

class OCR private constructor() {
    private val client = OkHttpClient()

    fun initAccessTokenWithAkSk(listener: OnResultListener<AccessToken>, context: Context?, ak: String?, sk: String?) {
        Thread {
            val url = (System.getProperty("app.hosts") ?: "https://aip.baidubce.com/").toHttpUrl().newBuilder()
                .addPathSegments("oauth/2.0/token")
                .addQueryParameter("grant_type", "client_credentials")
                .addQueryParameter("client_id", ak ?: "")
                .addQueryParameter("client_secret", sk ?: "")
                .build()
            val json = try {
                client.newCall(Request.Builder().url(url).post(ByteArray(0).toRequestBody()).build()).execute()
                    .use { JSONObject(it.body!!.string()) }
            } catch (e: IOException) {
                listener.onError(OCRError(NETWORK_ERROR, "network: ${e.message}"))
                return@Thread
            }
            val token = json.optString("access_token")
            if (token.isEmpty()) listener.onError(OCRError(TOKEN_REFUSED, json.optString("error_description", "token refused")))
            else listener.onResult(AccessToken(token))
        }.start()
    }

    companion object {
        const val NETWORK_ERROR = 283504
        const val TOKEN_REFUSED = 283501
        private val instance by lazy { OCR() }

        @JvmStatic
        fun getInstance(context: Context?): OCR = instance
    }
}
