/*
 * Builds the dialog from dialog_loading. setCancelable(false) stops back presses and outside taps
 * from closing it, so only dismiss ends it. The text view is hidden when the text is null or
 * empty.
 */
package com.helper.common.aqi

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.qs.camera.shaoguang.R

/** A modal spinner, with an optional text under it. */
class LoadingDialog(context: Context, text: CharSequence? = null) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_loading)
        setCancelable(false)
        findViewById<TextView>(R.id.tv_loading).apply {
            this.text = text
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
