package com.dalnotra.uilla.sdacara

import android.view.View
import androidx.camera.view.PreviewView
import com.qs.camera.shaoguang.R

/**
 * 按模式次数逐秒等待，每秒显示预览并传入当前序号
 */
class CountDownOnFinish(private val activity: HomeCameraActivity) {
    suspend fun run() {
        val mode = HomeCameraActivity.getCameraMode(activity)
        // Runs mode times with index it from 0. A mode of 0 or less skips the loop and returns
        // at once.
        repeat(mode) {
            // The wait comes first, so mode 3 takes about 3 seconds and the first preview shows
            // after one second.
            kotlinx.coroutines.delay(1000)

            activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
            activity.applyDeviceRotation(it)
        }
    }
}
