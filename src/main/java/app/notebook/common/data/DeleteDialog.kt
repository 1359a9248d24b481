/*
 * A ConfirmDialog with fixed delete texts; its listener becomes the confirm action, replacing any
 * earlier one, and runs after the dialog closes.
 */
package app.notebook.common.data

import android.content.Context
import app.widget.dialog.ConfirmDialog

/** Asks before the checked notebooks are deleted. */
class DeleteDialog(context: Context) : ConfirmDialog(context, "删除", "确定删除选中的照相吗？删除后无法恢复。", confirmText = "删除") {
    interface OnDeleteListener {
        fun delete()
    }

    fun setOnDeleteListener(listener: OnDeleteListener) = setOnConfirm(listener::delete)
}
