/*
 * Turns a host key into an ApiService; every instance shares the one OkHttpClient held in the
 * companion.
 */
package app.network.hosts

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit client, for the host that [ApiHosts.hostFor] gives [hostKey]. The system
 * property "app.hosts" (a base URL such as http://127.0.0.1:8080/), when set, points every host at
 * that address.
 */
class ApiClient(private val hostKey: Int) {

    /**
     * A fresh Retrofit is built on each call, and a set override wins over the key's host, so a
     * change to the property applies to services created afterwards.
     */
    fun createService(): ApiService = Retrofit.Builder()
        .baseUrl(System.getProperty(HOSTS_SETTING) ?: ApiHosts.hostFor(hostKey))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    companion object {
        const val HOSTS_SETTING = "app.hosts"
        private val client = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()
    }
}
