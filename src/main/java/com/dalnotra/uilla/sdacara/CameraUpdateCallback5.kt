package com.dalnotra.uilla.sdacara

import app.location.util.u9060u30abu9060u9060u30abue01u9060ue01u9060
import u30e1u9060u9060u424u30e1u424u9060u30e1u424.u30e1u9060u9060u424u30e1u424u9060u30e1u424.ue01u30abue01u424u9060u30abu30e1u424u9060.u30e1u30abu30e1u30abue01u30abu30abu30abu9060

class CameraUpdateCallback5(private val value: Int,private val  activity: HomeCameraActivity,private val count: Int,private val flag: Boolean) : u30e1u30abu30e1u30abue01u30abu30abu30abu9060.ue01u30abue01u424u9060u30abu30e1u424u9060 {
    /**
     * A value of 1 updates the camera with count and flag. Any other value passes only the
     * activity to the helper.
     */
    override fun กカกФ遠カメФ遠() {
            if (value == 1) {
                HomeCameraActivity.updateCamera(activity, count, flag)
            } else {
                u9060u30abu9060u9060u30abue01u9060ue01u9060.カกกก遠メ(activity)
            }
    }
}
