/*
 * Lets the user drag a view by shifting its left and top margins, kept inside maxWidth by
 * maxHeight. ACTION_DOWN stores the starting raw point in lastX and lastY, and each ACTION_MOVE
 * adds the change since the previous event. The clamped margins are also copied to the activity's
 * photoSaver, which must be non-null during a drag.
 */
package com.dalnotra.uilla.sdacara

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import kotlin.jvm.internal.Ref

/**
 * The bounds are read from the IntRef elements on every move, so later changes to them take
 * effect.
 */
class DragTouchListener(
    private val maxWidth: Ref.IntRef,
    private val maxHeight: Ref.IntRef,
    private val activity: HomeCameraActivity
) : View.OnTouchListener {
    var lastX = 0 // 上一次移动的x坐标
    var lastY = 0 // 上一次移动的y坐标
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // 记录下手指点击时的横纵坐标，根据触点的坐标位置控制拖动View的移动
                lastX = event.rawX.toInt()
                lastY = event.rawY.toInt()
            }

            MotionEvent.ACTION_MOVE -> {
                // 获取每次移动的相对位移，并根据相对位移改变控件的位置
                val dx = event.rawX.toInt() - lastX
                val dy = event.rawY.toInt() - lastY
                lastX = event.rawX.toInt()
                lastY = event.rawY.toInt()
                val layoutParams = v.layoutParams
                if (layoutParams is MarginLayoutParams) {
                    val params = layoutParams
                    val topMargin = params.topMargin
                    val leftMargin = params.leftMargin

                    //设置左滑不能超过左边屏幕
                    if (leftMargin + dx < 0) {
                        params.leftMargin = 0
                    } else if (leftMargin + dx > maxWidth.element - v.measuredWidth) {
                        params.leftMargin = maxWidth.element - v.measuredWidth
                    } else {
                        params.leftMargin = leftMargin + dx
                    }
                    //设置上滑不能超过屏幕
                    if (topMargin + dy < 0) {
                        params.topMargin = 0
                    } else if (topMargin + dy > maxHeight.element - v.measuredHeight) {
                        params.topMargin = maxHeight.element - v.measuredHeight
                    } else {
                        params.topMargin = topMargin + dy
                    }
                    //记录偏移值(记录的是参数props的left,top,这个left,top值）
                    activity.photoSaver!!.left = params.leftMargin
                    activity.photoSaver!!.top = params.topMargin
                    v.layoutParams = layoutParams
                }
            }
        }
        // Returning true consumes every event, including ones not handled above.
        return true
    }
}
