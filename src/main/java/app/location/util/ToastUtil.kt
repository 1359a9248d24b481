/*
 * Shows short toasts through the context that AppContextProvider gives, switching to the main
 * thread with Anko's runOnUiThread.
 */
package app.location.util

import android.widget.Toast
import com.dqkm.dddpp.AppContextProvider
import org.jetbrains.anko.runOnUiThread

object ToastUtil {
    /** Shows [msg] briefly, from any thread. */
    fun show(msg: String?) {
        val context = AppContextProvider.getContext()
        context.runOnUiThread { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    }
}
