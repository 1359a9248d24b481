/*
 * Turns clicks on a view into throttled callbacks: each method subscribes to RxView clicks, lets
 * throttleFirst pass only the first click of each window, and calls onClick.
 */
package app.location.util

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

/**
 *    desc   : 点击控件的事件回调处理
 */
object ClickHelper {
    /**
     * 防抖：2秒内只响应第一次点击
     */
     fun bindDebouncedClick(view: View,onEvent: ClickCallback) {
         RxView.clicks(view)
             .throttleFirst(2,TimeUnit.SECONDS)
             .subscribe{
                 onEvent.onClick()
             }
    }

    /**
     * 防抖：指定毫秒间隔内只响应第一次点击
     */
    fun bindClickWithInterval(view: View,interval: Long, onEvent: ClickCallback) {
        // interval is in milliseconds, so 500 passes one click per half second.
        RxView.clicks(view)
            .throttleFirst(interval,TimeUnit.MILLISECONDS)
            .subscribe {
                onEvent.onClick()
            }
    }

    interface ClickCallback {
        fun onClick()
    }
}
