/*
 * Lets screens draw under a transparent, dark-text status bar through ImmersionBar, and pads their
 * top view so that content starts below the bar.
 */
package app.location.util

import android.app.Activity
import android.content.res.Resources
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * The one status-bar helper (ImmersionBar underneath): the screens draw under a transparent
 * status bar, so their top view is padded by its height, and the status bar's text is dark.
 */
object StatusBarHelper {
    /** Pads [topView] by the status bar's height. */
    fun setTopPadding(activity: Activity, topView: View) {
        // Adds to the existing top padding, so a second call on the same view pads it by twice the
        // bar height.
        topView.setPadding(topView.paddingLeft, topView.paddingTop + ImmersionBar.getStatusBarHeight(activity),
            topView.paddingRight, topView.paddingBottom)
    }

    /** Transparent status bar with dark text. */
    fun setup(activity: Activity) {
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(true).init()
    }

    /**
     * Rounds to the nearest pixel using the system density: 10dp at density 2.75 gives 27.5 + 0.5,
     * which is 28px.
     */
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
