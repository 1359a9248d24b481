/*
 * Keeps a done count and a total and shows them as a labelled text and a progress bar; the
 * subclasses only add named setters for their own labels. update stores the values even before the
 * view exists, and onContentViewCreated draws whatever was stored once the view appears.
 */
package com.dalnotra.uilla.ocr

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.dalnotra.uilla.camera.DefaultDialogFragment
import com.qs.camera.shaoguang.R

/** A progress dialog: a text over a bar of done out of all. */
open class ProgressDialogFragment(private val label: String) : DefaultDialogFragment() {
    private var done = 0
    private var total = 0

    override fun getLayoutId(): Int = R.layout.dialog_progress

    override fun getWidthRatio(): Float = 0.8f

    override fun onContentViewCreated(contentView: View, savedInstanceState: Bundle?) = show(contentView)

    protected fun update(done: Int, total: Int) {
        this.done = done
        this.total = total
        view?.let { show(it) }
    }

    private fun show(view: View) {
        view.findViewById<TextView>(R.id.tv_progress).text = "$label $done/$total"
        // Max is set before progress because the bar clamps progress to its max. A max of at least
        // 1 keeps a total of zero valid, so 0/0 shows an empty bar.
        view.findViewById<ProgressBar>(R.id.pb_progress).apply { max = total.coerceAtLeast(1); progress = done }
    }
}

/** The recognition's progress, by page. */
class IndexDialogFragment(activity: Activity? = null) : ProgressDialogFragment("正在识别") {
    fun setIndex(index: Int, size: Int) = update(index, size)
}

/** The compression's progress, by picture. */
class CompressProgressDialog(activity: Activity? = null) : ProgressDialogFragment("正在处理") {
    fun setProgress(progress: Int, total: Int) = update(progress, total)
}
