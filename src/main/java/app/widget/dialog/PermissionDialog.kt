/*
 * Permission-explanation dialog whose texts are chosen by type; showDelayed can hold the confirm
 * button back for a few seconds.
 */
package app.widget.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.qs.camera.shaoguang.R

/** Why the app asks for a permission; confirm goes on to the request. */
class PermissionDialog(context: Context, type: Int = 0) : ConfirmDialog(context, "", "", confirmText = "去授权") {
    init {
        // Runs after ConfirmDialog's init, so the views already exist and the blank title passed
        // up is replaced here.
        setMode(type)
    }

    /** The permission it explains: 1 camera, 3 location, else storage. */
    fun setMode(type: Int) {
        title = when (type) { 1 -> "相机权限说明"; 3 -> "位置权限说明"; else -> "存储权限说明" }
        message = when (type) {
            1 -> "拍照需要使用相机权限，用于拍摄照片。"
            3 -> "获取当前城市的空气质量需要使用位置权限。"
            else -> "选择和保存照片需要使用存储权限，用于读取相册和保存图片。"
        }
    }

    /** Counts [seconds] down on the confirm button, which works only after that. */
    fun showDelayed(seconds: Int) {
        // Changes only the button and does not show the dialog, so the caller still calls show.
        val confirm = findViewById<TextView>(R.id.tv_dialog_confirm)
        val text = confirm.text
        confirm.isEnabled = false
        val handler = Handler(Looper.getMainLooper())
        // Posts seconds + 1 updates, one each second. For 3, the confirm text carries "(3s)",
        // "(2s)" and "(1s)" at 0, 1 and 2 s, then at 3 s the plain text returns and the button is
        // enabled. A negative count posts nothing.
        for (left in seconds downTo 0) handler.postDelayed({
            confirm.text = if (left == 0) text else "$text(${left}s)"
            confirm.isEnabled = left == 0
        }, (seconds - left) * 1000L)
    }
}
