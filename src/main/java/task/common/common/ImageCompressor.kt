/*
 * create binds one source file, setLevel may change the quality, and compressTo does the work
 * synchronously: it reads only the bounds, picks a power-of-two sample size, decodes at that size
 * and writes a JPEG. execute wraps compressTo with a fresh file name, a background thread and
 * CompressCallback.
 */
package task.common.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import kotlin.concurrent.thread

/** What a compression tells: its start, the compressed file, or the error. */
interface CompressCallback {
    fun onStart()

    fun onSuccess(result: File?)

    fun onError(error: Throwable?)
}

/** The one image compressor: a JPEG of the picture, at most 1280 px a side, in the cache folder. */
class ImageCompressor private constructor(private val context: Context, private val source: File) {
    /**
     * The default of 4 gives quality 100 - 5*4 = 80. Level 20 gives 0, and any higher level gives
     * a negative quality, which Bitmap.compress rejects with IllegalArgumentException.
     */
    private var level = 4

    /** The compression level: quality 100 less 5 a step. */
    fun setLevel(level: Int) {
        this.level = level
    }

    /** Compresses into [dest], here and now. */
    fun compressTo(dest: File) {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(source.absolutePath, bounds)
        var sample = 1
        // Doubles the sample until the longer side fits. For a 4000×3000 picture, 4000/2 = 2000 is
        // too large and 4000/4 = 1000 fits, so the sample is 4.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1280) sample *= 2
        // A file that does not decode throws here, and execute turns that into onError.
        val bitmap = BitmapFactory.decodeFile(source.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IllegalArgumentException("not a picture: $source")
        dest.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100 - 5 * level, it) }
    }

    /** Compresses into a new file of the cache folder, on a background thread. */
    fun execute(callback: CompressCallback) {
        callback.onStart()
        thread {
            try {
                val result = File(context.cacheDir, "compress_${System.nanoTime()}.jpg")
                compressTo(result)
                callback.onSuccess(result)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    companion object {
        fun create(context: Context, source: File) = ImageCompressor(context, source)
    }
}
