/*
 * Starts WebActivity with the title and a file address built from the key under the app's assets,
 * so key "terms" points at agreement/terms.html there.
 */
package app.web.common.helper

import android.app.Activity
import android.content.Intent

/** Opens the agreement page [key] (assets/agreement/[key].html) under [title]. */
object WebHelper {
    fun open(activity: Activity, key: String, title: String, flag: Int = 0) {
        activity.startActivity(
            Intent(activity, WebActivity::class.java)
                .putExtra("title", title)
                .putExtra("url", "file:///android_asset/agreement/$key.html")
        )
    }
}
