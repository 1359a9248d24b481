/*
 * Base of the app's dialogs. Subclasses pass their texts in and set the single confirm action
 * through setOnConfirm, while outside callers use setOnConfirmListener. Each call replaces the
 * earlier action.
 */
package app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.qs.camera.shaoguang.R

/** The one confirm dialog: a title, a message, cancel and confirm; confirm closes it and tells the listener. */
open class ConfirmDialog(
    context: Context,
    title: String,
    message: String,
    cancelable: Boolean = true,
    confirmText: String = "确定"
) : Dialog(context) {
    interface OnConfirmListener {
        fun onConfirm()
    }

    private var onConfirm: (() -> Unit)? = null

    /**
     * An empty title hides its view, so a dialog created with "" shows no title row until a text
     * is set.
     */
    var title: String = title
        set(value) {
            field = value
            findViewById<TextView>(R.id.tv_dialog_title).apply {
                text = value
                visibility = if (value.isEmpty()) View.GONE else View.VISIBLE
            }
        }
    var message: String = message
        set(value) {
            field = value
            findViewById<TextView>(R.id.tv_dialog_message).text = value
        }

    /**
     * The property initializers store the texts without running the setters, so the content view
     * must be set before the two assignments below push them into the views.
     */
    init {
        setContentView(R.layout.dialog_confirm)
        setCancelable(cancelable)
        this.title = title
        this.message = message
        findViewById<TextView>(R.id.tv_dialog_confirm).text = confirmText
        findViewById<TextView>(R.id.tv_dialog_cancel).apply {
            // A dialog that can't be cancelled also loses its cancel button, which leaves confirm
            // as the only way out.
            visibility = if (cancelable) View.VISIBLE else View.GONE
            setOnClickListener { dismiss() }
        }
        findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
            // Dismissing first means the action runs with the dialog already closed.
            dismiss()
            onConfirm?.invoke()
        }
    }

    /**
     * Routes the framework's setTitle into the custom title view; null becomes "" and hides that
     * view.
     */
    override fun setTitle(title: CharSequence?) {
        this.title = title?.toString() ?: ""
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        onConfirm = listener::onConfirm
    }

    protected fun setOnConfirm(action: () -> Unit) {
        onConfirm = action
    }
}
