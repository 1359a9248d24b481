/*
 * Checks runtime permissions and opens system settings screens: either the app's details page, or,
 * on Android 11 and later, the all-files-access page for this package.
 */
package app.location.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.ContextCompat

/** The one permission helper. */
object PermissionUtils {
    /**
     * An empty array gives true, because all() holds when there are no elements.
     */
    fun hasPermissions(permissions: Array<String>, context: Context): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /** Opens this app's page in the system settings. */
    fun openAppSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }

    /** From Android 11 on, asks for access to all files; before that, the app's settings page. */
    fun requestAllFilesAccess(activity: Activity) {
        // On Android 11 and later, if access is already granted, the else branch opens the app
        // settings page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            activity.startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.fromParts("package", activity.packageName, null)))
        } else {
            openAppSettings(activity)
        }
    }
}
