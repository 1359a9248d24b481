/*
 * Runs as a no-argument function. In camera mode 1 it only updates the camera config. In any other
 * mode it sets the screen height value to 2, hides the proportion, switch, left, shutter, complete
 * and continuous-tip views, shows the cancel button and starts the countdown timer.
 */
package com.dalnotra.uilla.sdacara

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.qs.camera.shaoguang.R

/**
 * 模式为 1 时更新相机配置，否则隐藏拍摄控件并显示取消按钮
 */
class HideOverlayAction(private val activity: HomeCameraActivity) : () -> Unit {
    override fun invoke() {
        if (HomeCameraActivity.getCameraMode(activity) == 1) {
            HomeCameraActivity.updateCameraConfig(activity)
        } else {
            HomeCameraActivity.setScreenHeight(activity, 2)
            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.GONE
            activity.findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
            activity.findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
            activity.findViewById<ImageView>(R.id.home_camera_image_cancel).visibility = View.VISIBLE // 取消按钮
            // The timer starts last, after the cancel button is visible.
            HomeCameraActivity.getCountdownTimer(activity).start()
        }
    }
}
