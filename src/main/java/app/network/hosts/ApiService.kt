/*
 * Declares the app's HTTP calls as Retrofit suspend functions. The backend calls return a
 * BaseResponse wrapper, while the token, text-recognition and translation calls return their
 * service's own JSON shapes, declared at the end for Gson. Failed HTTP statuses and network errors
 * come back as exceptions thrown from the suspend call.
 */
package app.network.hosts

import com.mmll.ddddee.BaseResponse
import com.mmll.ddddee.ConfigRequest
import com.mmll.ddddee.ConfigResult
import com.mmll.ddddee.FeedbackRequest
import com.mmll.ddddee.LoginResult
import com.qs.camera.shaoguang.model.WGWeather.ZNWeather
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/** The requests of the backend (host 2) and of the picture-translation service (host 3). */
@JvmSuppressWildcards
interface ApiService {
    @POST("api/feedback")
    suspend fun feedback(@Body request: FeedbackRequest): BaseResponse<String>

    @FormUrlEncoded
    @POST("api/sms")
    suspend fun sendSms(@HeaderMap headers: Map<String, Any>, @Field("phone") phone: String, @Field("from") from: String): BaseResponse<Any>

    /**
     * Phone and code go as form fields, and each entry of the header map becomes a request header,
     * so an empty map adds none.
     */
    @FormUrlEncoded
    @POST("api/login")
    suspend fun login(@Field("phone") phone: String, @Field("code") code: String, @HeaderMap headers: Map<String, Any>): BaseResponse<LoginResult>

    @POST("api/config")
    suspend fun updateStatu(@Body request: ConfigRequest): BaseResponse<ConfigResult>

    /**
     * Every entry of body becomes one form field, with its value turned into text.
     */
    @FormUrlEncoded
    @POST("api/weather")
    suspend fun getWeather(@HeaderMap headers: Map<String, Any>, @FieldMap body: Map<String, Any>): BaseResponse<ZNWeather>

    /** The same weather query, for a city typed by hand. */
    @FormUrlEncoded
    @POST("api/weather")
    suspend fun postForm(@HeaderMap headers: Map<String, Any>, @FieldMap body: Map<String, Any>): BaseResponse<ZNWeather>

    @FormUrlEncoded
    @POST("api/keys")
    suspend fun getKeys(@Field("appSource") appSource: String, @Field("debug") debug: Boolean, @Field("company") company: String): BaseResponse<Keys>

    /** Composes a picture (Base64) for a feature type; the answer's data is the result as Base64. */
    @FormUrlEncoded
    @POST("api/compose")
    suspend fun compose(
        @Field("type") type: Int, @Field("image") image: String, @Field("imageTwo") imageTwo: String,
        @Field("model") model: String, @Field("age") age: Int, @Field("template") template: String
    ): BaseResponse<String>

    /**
     * The fixed grant_type stays in the path's query string, and Retrofit appends client_id and
     * client_secret after it.
     */
    @POST("oauth/2.0/token?grant_type=client_credentials")
    suspend fun getToken(@Query("client_id") apiKey: String, @Query("client_secret") secretKey: String): TokenResponse

    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/general_basic")
    suspend fun recognize(@Query("access_token") token: String, @Field("image") image: String): OcrResponse

    /**
     * Each PartMap entry becomes a named part; image is a prebuilt MultipartBody.Part, so it
     * carries its own name and its Part annotation takes none.
     */
    @Multipart
    @POST("file/2.0/mt/pictrans/v1")
    suspend fun translate(@Query("access_token") token: String, @PartMap parts: Map<String, RequestBody>, @Part image: MultipartBody.Part): TranslateResponse
}

class Keys(val ak: String?, val sk: String?)

/**
 * The snake_case names match the JSON keys that Gson reads, since no SerializedName maps them.
 */
@Suppress("PropertyName")
class TokenResponse(val access_token: String?)

@Suppress("PropertyName")
class OcrResponse(val words_result: List<OcrWords>?)

class OcrWords(val words: String)

class TranslateResponse(val code: Int, val msg: String?, val data: TranslateData?)

class TranslateData(val pasteImg: String?)
