/*
 * Prompt for revoking the terms agreement; the callback becomes the confirm action and runs after
 * the dialog closes.
 */
package app.widget.dialog

import android.content.Context

/** Revoking the agreement to the user and privacy terms. */
class RevokeDialog(context: Context) : ConfirmDialog(
    context,
    "撤销协议",
    "撤销同意《用户协议》和《隐私政策》后，本地数据将被清除并退出应用，确定撤销吗？",
    confirmText = "确认撤销"
) {
    interface Callback {
        fun onClick()
    }

    fun setCallback(callback: Callback) = setOnConfirm(callback::onClick)
}
