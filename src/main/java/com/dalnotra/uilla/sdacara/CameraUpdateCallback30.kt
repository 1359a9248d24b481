package com.dalnotra.uilla.sdacara

import app.location.util.PermissionUtils
import app.widget.dialog.ConfirmDialog

class CameraUpdateCallback30(private val value: Int,private val  activity: HomeCameraActivity,private val count: Int,private val flag: Boolean) : ConfirmDialog.OnConfirmListener {
    /**
     * A value of 1 updates the camera with count and flag. Any other value passes only the
     * activity to the helper.
     */
    override fun onConfirm() {
            if (value == 1) {
                HomeCameraActivity.updateCamera(activity, count, flag)
            } else {
                PermissionUtils.openAppSettings(activity)
            }
    }
}
