/*
 * The home camera builds one of these with value 1 for its first permission dialog and one with
 * value 0 after a denial. Confirming therefore either retries the request or leads to the
 * settings.
 */
package com.dalnotra.uilla.sdacara

import app.location.util.PermissionUtils
import app.widget.dialog.ConfirmDialog

class CameraConfirmListener(private val value: Int,private val  activity: HomeCameraActivity,private val mode: Int,private val requestPermission: Boolean) : ConfirmDialog.OnConfirmListener {
    /**
     * A value of 1 updates the camera with mode and requestPermission. Any other value opens the
     * app's settings page.
     */
    override fun onConfirm() {
            if (value == 1) {
                HomeCameraActivity.updateCamera(activity, mode, requestPermission)
            } else {
                PermissionUtils.openAppSettings(activity)
            }
    }
}
