/*
 * Reads delegate_center and delegate_square once from the view's XML attributes, both false when
 * unset, and recycles the TypedArray. The owning layout queries them through shouldCenter and
 * isMeasureEnabled. setCenterY moves the view's vertical pivot, and resetCenter returns it to the
 * default.
 */
package thirdparty.layout.core.internal

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.qs.camera.shaoguang.R

/**
 * The layout attributes of a DelegateConstraintLayout: delegate_center keeps the view's pivot on
 * its vertical centre, delegate_square measures it square.
 */
class Delegate(private val view: View, context: Context, attrs: AttributeSet?) {
    private val center: Boolean
    private val square: Boolean

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.DelegateConstraintLayout)
        center = a.getBoolean(R.styleable.DelegateConstraintLayout_delegate_center, false)
        square = a.getBoolean(R.styleable.DelegateConstraintLayout_delegate_square, false)
        a.recycle()
    }

    fun shouldCenter(): Boolean = center

    fun isMeasureEnabled(): Boolean = square

    fun setCenterY(y: Int) {
        view.pivotY = y.toFloat()
    }

    fun resetCenter() {
        view.resetPivot()
    }
}
