/*
 * Each test resolves a view model from the Koin container that App started, calls it, and polls
 * with waitUntil until its LiveData is set, because the call returns before the reply arrives. The
 * assertions then check both the view model's value and, where the server keeps one, its own
 * record.
 */
package app.data

import app.location.util.OcrTokenHelper
import app.location.util.SpHelper
import com.dalnotra.uilla.airquality.AirViewModel
import com.mmll.ddddee.ConfigRequest
import com.mmll.ddddee.FeedbackRequest
import com.network.model.VersionInfo
import com.google.gson.Gson
import com.qs.camera.shaoguang.model.WGWeather.ZNWeather
import com.qs.camera.shaoguang.server
import com.qs.camera.shaoguang.waitUntil
import com.quanorel.eeel.ConfigViewModel
import com.quanorel.eeel.FeedbackViewModel
import com.quanorel.eeel.SmsLoginViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Each request through the app's view model, repository, data source and client to the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * Looks T up in the global Koin container by its reified class; it throws when no definition
     * exists for T.
     */
    private inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    @Before
    fun startServer() {
        // Reading server is this method's whole body, so any setup happens in server's
        // initialisation.
        server
    }

    @Test
    fun feedbackIsAcceptedWithTheServersMessage() {
        val viewModel = get<FeedbackViewModel>()
        viewModel.getFeedback(FeedbackRequest().apply { appSource = "sgxj"; content = "好用"; contactInformation = "13800000001"; feedbackType = 2 })
        waitUntil { viewModel.feedbackData.value != null }
        assertEquals("感谢您的反馈", viewModel.feedbackData.value)
        // Also checks the server side: the recorded feedback must carry the contact and type that
        // were sent, so a reply alone cannot pass the test.
        assertTrue(server.feedbacks.any { it["contactInformation"].asString == "13800000001" && it["feedbackType"].asInt == 2 })
    }

    @Test
    fun smsCodeLogsInAndAWrongCodeGivesTheServersMessage() {
        val viewModel = get<SmsLoginViewModel>()
        viewModel.getSMS(emptyMap(), "13800000002", "login")
        waitUntil { server.smsCodes["13800000002"] != null }
        // Picks a code that is sure to be wrong: "000000", unless that is the code the server
        // sent, in which case "111111".
        viewModel.login(emptyMap(), "13800000002", "000000".takeIf { it != server.smsCodes["13800000002"] } ?: "111111")
        waitUntil { viewModel.errorMessage.value != null }
        assertEquals("验证码错误", viewModel.errorMessage.value)
        // The same phone then logs in with the code the server recorded, which must give a
        // non-empty token.
        viewModel.login(emptyMap(), "13800000002", server.smsCodes["13800000002"]!!)
        waitUntil { viewModel.loginResult.value != null }
        assertTrue(viewModel.loginResult.value!!.token!!.isNotEmpty())
    }

    @Test
    fun configGivesTheVersionInfo() {
        val viewModel = get<ConfigViewModel>()
        viewModel.requestConfig(ConfigRequest().apply { appSource = "sgxj"; configKey = "version_message_info" })
        waitUntil { viewModel.configResult.value != null }
        // configValue is JSON text, so it is parsed into VersionInfo before versionId is compared.
        val version = Gson().fromJson(viewModel.configResult.value!!.configValue, VersionInfo::class.java)
        assertEquals(1, viewModel.configResult.value!!.status)
        assertEquals("2.0.0", version.versionId)
    }

    @Test
    fun weatherForAKnownCityAndAnUnknownOne() {
        val viewModel = get<AirViewModel>()
        // Only city differs between the two queries. A known city gives a ZNWeather, and an
        // unknown one puts the Exception itself into result, so result can hold either type.
        viewModel.queryAir(emptyMap(), mapOf("province" to "", "city" to "杭州市", "area" to ""))
        waitUntil { viewModel.result.value != null }
        assertEquals("76", (viewModel.result.value as ZNWeather).mojiData!!.aqi!!.value)
        viewModel.queryAir(emptyMap(), mapOf("province" to "", "city" to "无此市", "area" to ""))
        // Waits for an Exception rather than for non-null, because result still holds the previous
        // ZNWeather.
        waitUntil { viewModel.result.value is Exception }
        assertTrue((viewModel.result.value as Exception).message!!.contains("未查询到"))
    }

    @Test
    fun ocrKeysAreFetchedStoredAndGiveAToken() {
        val results = ArrayList<Boolean?>()
        var token: String? = null
        // The callbacks only record: results collects every BooleanCallback outcome, and token
        // keeps the last TokenCallback value or the error text.
        val callback = object : OcrTokenHelper.BooleanCallback { override fun onResult(result: Boolean?) { results.add(result) } }
        val tokens = object : OcrTokenHelper.TokenCallback {
            override fun onSuccess(token2: String) { token = token2 }
            override fun onError(error: String) { token = "error $error" }
        }
        OcrTokenHelper.initialize(RuntimeEnvironment.getApplication(), callback, 0, tokens)
        waitUntil { results.isNotEmpty() }
        assertEquals(listOf(true), results)
        // The key fetched from the server is stored under baidu_ak.
        assertEquals("stand-in-api-key", SpHelper.getString("baidu_ak"))
        assertTrue(token!!.startsWith("token-"))

        // Overwriting the stored secret key makes the second initialize report false. The last
        // assertion expects token to be set through onSuccess, since onError would put "error " in
        // front of it.
        SpHelper.put("baidu_sk", "wrong")
        OcrTokenHelper.initialize(RuntimeEnvironment.getApplication(), callback, 0, tokens)
        waitUntil { results.size == 2 }
        assertEquals(false, results[1])
        assertEquals("", token)
    }
}
