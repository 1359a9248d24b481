/*
 * Recognises text on photo pages. It first gets an OCR token through OcrTokenHelper. Then, on an
 * IO coroutine, it sends each page's file, Base64-encoded, to the ApiClient(3) recognition service
 * in path order. It delivers one WordsResultBean per page on the main thread.
 */
package app.file.util

import app.location.util.BitmapCodec
import app.location.util.OcrTokenHelper
import app.location.util.FileUtil
import app.network.hosts.ApiClient
import com.data.model.Photo
import com.dalnotra.uilla.ocr.PhotoPreviewActivity
import com.qs.camera.shaoguang.model.bean.WordsResultBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Text recognition of the pages: each page goes to the OCR service with the OCR token. */
object ImageTaskHelper {
    /** Recognises the pages of [photo] (else the screen's) and gives their texts, a page each, on the main thread. */
    fun start(activity: PhotoPreviewActivity, photo: Photo?, ocrType: Int, callback: (MutableList<WordsResultBean>) -> Unit) {
        // An explicit photo wins over the screen's own. With neither, or with no paths, the
        // callback gets an empty list.
        val paths = (photo ?: activity.photo)?.paths?.toList() ?: emptyList()
        OcrTokenHelper.initialize(activity, null, ocrType, object : OcrTokenHelper.TokenCallback {
            override fun onSuccess(token: String) {
                CoroutineScope(Dispatchers.IO).launch {
                    val results = paths.map { path ->
                        val words = try {
                            // A page's recognised lines are joined with newlines, and a missing
                            // words_result also ends as empty text.
                            ApiClient(3).createService().recognize(token, BitmapCodec.encode(FileUtil.readFileBytes(path)))
                                .words_result?.joinToString("\n") { it.words }
                        } catch (e: Exception) {
                            // Any failure on a page becomes empty text, so the list always has one
                            // entry per path.
                            null
                        }
                        WordsResultBean(words ?: "")
                    }.toMutableList()
                    withContext(Dispatchers.Main) { callback(results) }
                }
            }

            override fun onError(error: String) {
                CoroutineScope(Dispatchers.Main).launch { callback(paths.map { WordsResultBean("") }.toMutableList()) }
            }
        })
    }
}
