// Stand-in for the members of Anko (org.jetbrains.anko, not served here) that the app calls.
@file:JvmName("Anko")

package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.SeekBar
import android.widget.TextView

/** Runs [f] on the main thread: at once when already there, else posted to it. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}

/** Starts the activity [T] with the given extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    // Other value types become strings here, while Anko puts Float, Double, Serializable and more
    // as they are and throws for a type it does not support.
    for ((key, value) in params) when (value) {
        null -> intent.putExtra(key, null as String?)
        is String -> intent.putExtra(key, value)
        is Int -> intent.putExtra(key, value)
        is Boolean -> intent.putExtra(key, value)
        is Long -> intent.putExtra(key, value)
        else -> intent.putExtra(key, value.toString())
    }
    // Anko adds no flag here.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

/** Listener builder: the handlers given in [init] get the seek bar's events. */
fun SeekBar.onSeekBarChangeListener(init: SeekBarListener.() -> Unit) {
    setOnSeekBarChangeListener(SeekBarListener().apply(init))
}

class SeekBarListener : SeekBar.OnSeekBarChangeListener {
    private var progressChanged: ((SeekBar?, Int, Boolean) -> Unit)? = null
    private var startTracking: ((SeekBar?) -> Unit)? = null
    private var stopTracking: ((SeekBar?) -> Unit)? = null

    fun onProgressChanged(listener: (SeekBar?, Int, Boolean) -> Unit) { progressChanged = listener }
    fun onStartTrackingTouch(listener: (SeekBar?) -> Unit) { startTracking = listener }
    fun onStopTrackingTouch(listener: (SeekBar?) -> Unit) { stopTracking = listener }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        progressChanged?.invoke(seekBar, progress, fromUser)
    }
    override fun onStartTrackingTouch(seekBar: SeekBar?) { startTracking?.invoke(seekBar) }
    override fun onStopTrackingTouch(seekBar: SeekBar?) { stopTracking?.invoke(seekBar) }
}
