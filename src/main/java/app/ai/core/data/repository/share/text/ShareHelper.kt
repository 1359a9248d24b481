/*
 * Sends text to other apps by wrapping a plain-text ACTION_SEND intent in the system chooser,
 * which is shown under a fixed label.
 */
package app.ai.core.data.repository.share.text

import android.app.Activity
import android.content.Intent

object ShareHelper {
    /** Offers [text] to the apps that take shared text. */
    fun shareText(activity: Activity, text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(send, "分享文字"))
    }
}
