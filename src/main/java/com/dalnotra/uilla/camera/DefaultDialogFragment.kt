package com.dalnotra.uilla.camera

import android.os.Bundle
import android.view.View

/**
 * Defaults: not cancelable, no title, full width, no animation. The layout id is 0, so
 * onCreateView throws unless a subclass overrides getLayoutId(). One restored by the system
 * closes: its caller's data and listener did not come back with it.
 */
open class DefaultDialogFragment : SafeDialogFragment() {
    val dialogViewCache = mutableMapOf<Int, View>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun shouldRemoveTitle(): Boolean {
        return true
    }

    override fun getEnterAnimation(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return 0;
    }

    override fun onContentViewCreated(contentView: View, savedInstanceState: Bundle?) {

    }

    override fun getWidthRatio(): Float {
        return 1f
    }

    /**
     * This replaces the base clear, so the base viewCache is not cleared through this call.
     */
    override fun clearViewCache() {
        dialogViewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
