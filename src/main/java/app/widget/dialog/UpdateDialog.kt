/*
 * Update prompt. A must-update passes cancelable false, so back, outside taps and the cancel
 * button can't close it. Confirm closes it and then opens the download address with ACTION_VIEW.
 */
package app.widget.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri

/** A newer version: its text, and "update" opens its download address; a must-update can't be dismissed. */
class UpdateDialog(context: Context, versionId: String, versionBody: String, downloadUrl: String, mustUpdate: Boolean) :
    ConfirmDialog(context, "发现新版本 V$versionId", versionBody, !mustUpdate, "立即更新") {
    init {
        setOnConfirm { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))) }
    }
}
