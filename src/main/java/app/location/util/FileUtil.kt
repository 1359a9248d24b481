/*
 * Handles the app's image files. It builds paths in the app's pictures folder, saves bitmaps to
 * the shared gallery or to the cache, and reads files back into bytes or bitmaps. Each method
 * stands alone, and callers pass paths between them.
 */
package app.location.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.provider.MediaStore
import com.dqkm.dddpp.AppContextProvider
import java.io.File

/** The one file helper: picture files, the gallery and bytes. */
object FileUtil {
    /** A new file [name] in the app's pictures folder. */
    fun createImageFile(context: Context, name: String): File {
        // Falls back to internal storage when external storage is unavailable. Only the folder is
        // created here, not the file.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        dir.mkdirs()
        return File(dir, name)
    }

    /** Writes [bitmap] as a JPEG into the shared Pictures folder and adds it to the gallery; returns its path (null for none). */
    @Suppress("DEPRECATION")
    fun saveBitmapToGallery(bitmap: Bitmap?, context: Context): String? {
        bitmap ?: return null
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "camera")
        dir.mkdirs()
        // The name is the current millisecond, so two saves in the same millisecond get the same
        // name.
        val file = File(dir, "${System.currentTimeMillis()}.jpg")
        file.outputStream().use { if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)) return null }
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DATA, file.absolutePath)
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // MediaStore's DATE_ADDED is in seconds, hence the division by 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        return file.absolutePath
    }

    /** Writes [bitmap] as a PNG into the cache folder. */
    fun saveTempImage(bitmap: Bitmap): File {
        val file = File(AppContextProvider.getContext().cacheDir, "temp_${System.nanoTime()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * A null path becomes File(""), so readFileBytes then throws rather than returning null.
     */
    fun toFile(path: String?): File = File(path ?: "")

    fun readFileBytes(path: String?): ByteArray = toFile(path).readBytes()

    /**
     * Gives null for null bytes or for bytes that BitmapFactory cannot decode.
     */
    fun toBitmap(bytes: ByteArray?): Bitmap? = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
}
