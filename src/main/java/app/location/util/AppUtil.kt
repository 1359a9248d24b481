/*
 * Reads app and device details from the application context: the installed version name, the
 * Android ID and the manifest's CHANNEL meta-data. Each falls back to an empty string.
 */
package app.location.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.dqkm.dddpp.AppContextProvider

/** The one app-info helper: version name, device id, channel. */
object AppUtil {
    fun getVersionName(): String {
        val context = AppContextProvider.getContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    @SuppressLint("HardwareIds")
    fun getDeviceId(): String =
        Settings.Secure.getString(AppContextProvider.getContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** The channel named by the manifest's meta-data "CHANNEL". */
    fun getChannel(context: Context): String {
        // GET_META_DATA is required; without it metaData stays null and the channel is always
        // empty.
        val info = context.packageManager.getApplicationInfo(context.packageName, android.content.pm.PackageManager.GET_META_DATA)
        // getString gives null, and so "", when the meta-data value is not a string.
        return info.metaData?.getString("CHANNEL") ?: ""
    }
}
