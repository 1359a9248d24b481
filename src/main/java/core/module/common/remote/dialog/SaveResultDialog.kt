package core.module.common.remote.dialog

import android.content.Context
import app.widget.dialog.ConfirmDialog

/** The picture was saved to the gallery. */
class SaveResultDialog(context: Context) : ConfirmDialog(context, "保存成功", "图片已保存到相册", false, "好的")
