/*
 * Converts bytes to single-line Base64 and back, and null text decodes as empty input.
 */
package app.location.util

import android.util.Base64

/** Pictures as Base64 text, the image services' format. */
object BitmapCodec {
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    fun decode(text: String?): ByteArray = Base64.decode(text ?: "", Base64.DEFAULT)
}
