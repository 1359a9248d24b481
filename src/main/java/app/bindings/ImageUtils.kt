/*
 * Helpers for UI code covering bitmaps, files, views, phone numbers and login gating.
 * getExifRotation yields a degree value that the rotate functions take as their angle, and
 * saveBitmapToFile writes a bitmap out as a JPEG. Login gating reads the is_login flag through
 * SpHelper and, when it is false, opens LoginActivity instead of running the action.
 */
package app.bindings

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import app.location.util.SpHelper
import com.app.ui.login.LoginActivity
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Pattern
import org.jetbrains.anko.startActivity

/**
 * 图片旋转角度
 */
fun getExifRotation(filePath: String?): Int {
    try {
        // A null path skips reading, so orientation stays null and the function falls through to
        // 0; an IOException while reading also ends at 0.
        val exif = filePath?.let { ExifInterface(it) }
        val orientation = exif?.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
        // Only the three rotate orientations map to angles; normal, undefined, flipped and
        // transposed values all return 0.
        if (orientation != null && orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90
        } else if (orientation != null && orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180
        } else if (orientation != null && orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return 0
}

/**
 * 旋转图片
 */
fun rotateBitmapRecycle(rotate: Int, bitmap: Bitmap?): Bitmap {
    val m = Matrix()
    m.postRotate(rotate.toFloat())
    // A null bitmap throws here. createBitmap can return the source itself, so the source is
    // recycled only when a distinct bitmap was made.
    val bm1 = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, m, true)
    if (bm1 != bitmap && !bitmap.isRecycled) {
        bitmap.recycle()
    }
    return bm1
}

/**
 * 旋转图片
 *
 */
fun rotateBitmapOrNull(bitmap: Bitmap?, rotate: Int): Bitmap? {
   // Returns null for a null bitmap; unlike rotateBitmapRecycle it never recycles the source,
   // which is left for the caller to manage.
   return bitmap?.let {
        val m = Matrix()
        m.postRotate(rotate.toFloat())
        val bm1 = Bitmap.createBitmap(it, 0, 0, it.width, it.height, m, true)
        bm1
    }
}

/**
 * 保存图片
 */
fun saveBitmapToFile(bm: Bitmap, file: File?): Boolean {
    try {
        // Writes JPEG at full quality; returns true once the stream is flushed and closed, and
        // false if the file cannot be opened or written.
        FileOutputStream(file).use { fos ->
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
        }
        return true
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    } catch (e: IOException) {
    }
    return false
}

/**
 * Opening the target truncates any existing file at that path; a null path throws inside the try
 * and so also yields -1.
 */
fun copyFile(oldPathFile: String?, newPathFile: String?): Int {
    try {
        var byteRead: Int

        FileInputStream(oldPathFile).use { inStream -> //读入原文件
            FileOutputStream(newPathFile).use { fs ->
                val buffer = ByteArray(1024)

                while (true) {
                    byteRead = inStream.read(buffer)
                    // read returns -1 at end of file; the copy runs in 1 KB chunks. Returns 0 on
                    // success, -1 on any exception; both files are closed either way.
                    if (byteRead <= 0) {
                        break
                    } else {
                        fs.write(buffer, 0, byteRead)
                    }
                }
            }
        }
    } catch (e: Exception) {
        return -1
    }

    return 0
}

/**
 * 已登录时执行 block，否则跳转登录页
 */
fun FragmentActivity.checkLogin(block: (() -> Unit)?): Boolean {
    // Returns the login state; the block runs only when logged in, and a null block still returns
    // true.
    return if (isLogin()) {
        block?.invoke()
        true
    } else {
        goLogin(this)
        false
    }
}

@Suppress("UNCHECKED_CAST")
fun <T : View> T.click(block: (T) -> Unit) {
    setOnClickListener { block(it as T) }
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * 隐藏手机号中间四位
 */
fun hidePhoneNumber(phoneNumber: String): String {
    return try {
        // For 13812345678 this gives 138****5678. A string shorter than 7 characters throws, and
        // the function returns an empty string.
        val middle = phoneNumber.substring(3, 7)
        val masked = middle.replace(middle, "****")
        phoneNumber.substring(0, 3) + masked + phoneNumber.substring(7)
    } catch (e: Exception) {
        ""
    }
}

fun isMobileNumber(mobiles: String?): Boolean {
    var flag = false
    try {
        // Accepts exactly 11 digits, starting with 1 and then a digit from 3 to 9; null input
        // makes matcher throw, so the result stays false.
        val p = Pattern.compile("^1[3-9]\\d{9}$")
        val m = p.matcher(mobiles)
        flag = m.matches()
    } catch (e: Exception) {
    }
    return flag
}

fun isLogin(): Boolean {
    return SpHelper.getBoolean("is_login")
}

fun goLogin(context: FragmentActivity) {
    context.startActivity<LoginActivity>()
}
