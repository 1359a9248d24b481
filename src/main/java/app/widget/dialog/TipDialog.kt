/*
 * Refused-permission notice with one text per type; it sets no confirm action, so confirm only
 * closes it unless setOnConfirmListener is called.
 */
package app.widget.dialog

import android.content.Context

/** A permission was refused: confirm opens the settings (type 1 camera, 3 location, else storage). */
class TipDialog(context: Context, type: Int) : ConfirmDialog(
    context,
    "权限未开启",
    when (type) {
        1 -> "相机权限未开启，请在设置中开启后再使用拍照功能。"
        3 -> "位置权限未开启，请在设置中开启后再获取当前城市。"
        else -> "存储权限未开启，请在设置中开启后再选择照片。"
    },
    confirmText = "去设置"
)
