package core.module.common.remote.dialog

import android.content.Context
import app.widget.dialog.ConfirmDialog

/** The composition failed. */
class ComposeFailedDialog(context: Context) : ConfirmDialog(context, "合成失败", "图像合成失败，请检查网络后重试", false, "知道了")
