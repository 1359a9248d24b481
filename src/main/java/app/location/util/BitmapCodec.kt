package app.location.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/** Pictures as Base64 text (the image services' format) and from files. */
object BitmapCodec {
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    fun decode(text: String?): ByteArray = Base64.decode(text ?: "", Base64.DEFAULT)

    fun decodeFile(path: String?): Bitmap? = BitmapFactory.decodeFile(path)
}
