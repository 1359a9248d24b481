/*
 * Fetches the AK/SK pair from host 2 on the IO dispatcher and reports exactly one outcome through
 * a KeyCallback.
 */
package app.remote.util

import app.network.hosts.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class KeyCallback {
    abstract fun onKeysReceived(apiKey: String?, secretKey: String?)

    abstract fun onFailed()
}

object KeyFetcher {
    /** Asks the backend for the OCR keys (AK/SK) of [appSource]; answers on a background thread. */
    fun fetch(appSource: String, debug: Boolean, company: String, callback: KeyCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            // Network errors, HTTP failures and any code other than 200 all end as null, which
            // becomes onFailed.
            val keys = try {
                ApiClient(2).createService().getKeys(appSource, debug, company).takeIf { it.code == 200 }?.data
            } catch (e: Exception) {
                null
            }
            // Both keys must be non-empty, and the callback then runs on an IO thread, not the
            // main one.
            if (keys == null || keys.ak.isNullOrEmpty() || keys.sk.isNullOrEmpty()) callback.onFailed()
            else callback.onKeysReceived(keys.ak, keys.sk)
        }
    }
}
