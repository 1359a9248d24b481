/*
 * Fixes the order every screen sets up in: the layout from getLayoutId is set first so initView
 * can find views, then initData fills them. It also keeps at most one LoadingDialog, which is
 * changed only inside runOnUiThread, so any thread may call showLoading and dismissLoading.
 */
package com.dalnotra.uilla.sssf

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.helper.common.aqi.LoadingDialog

/** The screens' base: sets the layout, then initView and initData. */
abstract class BaseActivity : AppCompatActivity() {
    private var loadingDialog: LoadingDialog? = null

    abstract fun getLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
        initData()
    }

    fun showLoading(textRes: Int) {
        runOnUiThread {
            // Dismissing the old dialog first means a repeated showLoading never leaves an earlier
            // dialog on screen with nothing referring to it.
            loadingDialog?.dismiss()
            loadingDialog = LoadingDialog(this, getString(textRes)).apply { show() }
        }
    }

    fun dismissLoading() {
        runOnUiThread {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }
}
