/*
 * Shows the title and loads a WebView with the address passed in the "title" and "url" extras,
 * padding the top bar under the transparent status bar.
 */
package app.web.common.helper

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import app.location.util.StatusBarHelper
import com.dalnotra.uilla.sssf.BaseActivity
import com.qs.camera.shaoguang.R

/** A page screen: the title and a WebView showing the given address. */
class WebActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setTopPadding(this, findViewById(R.id.rl_top))
        StatusBarHelper.setup(this)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        // Without a url extra the elvis returns before loading, which leaves the WebView blank.
        findViewById<WebView>(R.id.web_view).loadUrl(intent.getStringExtra("url") ?: return)
    }
}
