/*
 * About screen: pads the top bar under the transparent status bar, makes back finish, and shows
 * the version name.
 */
package com.app.ui.feedback

import android.os.Bundle
import android.widget.TextView
import app.location.util.AppUtil
import app.location.util.StatusBarHelper
import com.dalnotra.uilla.sssf.BaseActivity
import com.qs.camera.shaoguang.R

/** The app's name and version. */
class AboutActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_about

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTopPadding(this, findViewById(R.id.rl_top))
        StatusBarHelper.setup(this)
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { finish() }
        // Prefixed with "V ", so a version name of 1.2.0 reads "V 1.2.0".
        findViewById<TextView>(R.id.tv_version).text = "V ${AppUtil.getVersionName()}"
    }

    override fun initData() {}
}
