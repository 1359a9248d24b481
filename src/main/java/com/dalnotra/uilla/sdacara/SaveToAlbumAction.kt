/*
 * Initializes the camera executor, shows a saved-to-album toast, then refreshes the activity's
 * display 500 ms later.
 */
package com.dalnotra.uilla.sdacara

import app.location.util.ToastUtil

/**
 * 保存操作
 */
class SaveToAlbumAction(private val activity: HomeCameraActivity) {
    suspend fun run() {
        HomeCameraActivity.initCameraExecutor(activity)
        ToastUtil.show("已保存到相册")
        kotlinx.coroutines.delay(500)
        activity.refreshDisplay()
    }
}
