/*
 * Two-step account-deletion prompt: mode 0 gives the first question and any other mode the final
 * confirmation, and the callback becomes the confirm action.
 */
package app.widget.dialog

import android.content.Context

/** Deleting the account: mode 0 asks, mode 1 confirms once more. */
class LogoutDialog(context: Context, mode: Int) : ConfirmDialog(
    context,
    "注销账号",
    if (mode == 0) "注销后，您的账号信息和本地数据将被清除且无法恢复，确定要注销账号吗？" else "请再次确认：注销账号后将退出应用。",
    confirmText = if (mode == 0) "继续注销" else "确认注销"
) {
    interface Callback {
        fun onClick()
    }

    fun setCallback(callback: Callback) = setOnConfirm(callback::onClick)
}
