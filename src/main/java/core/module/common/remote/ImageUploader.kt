/*
 * Runs the compose call in a fresh IO scope that no screen owns, so leaving a screen does not
 * cancel it. A code other than 200, a null or empty payload, or any exception all end in
 * onFailure.
 */
package core.module.common.remote

import app.network.hosts.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The one image-upload callback: the composed picture as Base64, or a failure. */
interface UploadCallback {
    fun onSuccess(base64: String)

    fun onFailure()
}

/** Sends a picture (Base64) to the composition service; the answer comes on a background thread. */
class ImageUploader {
    fun upload(type: Int, image: String, imageTwo: String, model: String, age: Int, template: String, callback: UploadCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            val result = try {
                ApiClient(2).createService().compose(type, image, imageTwo, model, age, template).takeIf { it.code == 200 }?.data
            } catch (e: Exception) {
                null
            }
            // isNullOrEmpty smart-casts result to a non-null String for onSuccess.
            if (result.isNullOrEmpty()) callback.onFailure() else callback.onSuccess(result)
        }
    }
}
