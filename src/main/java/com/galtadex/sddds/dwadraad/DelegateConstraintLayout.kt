/*
 * A ConstraintLayout that passes layout decisions to a Delegate built from its attributes. After
 * each layout it either sets a vertical centre at half its height or resets the centre, depending
 * on the delegate's shouldCenter answer. When the delegate enables measuring, it forces a square
 * size.
 */
package com.galtadex.sddds.dwadraad

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import thirdparty.layout.core.internal.Delegate

class DelegateConstraintLayout : ConstraintLayout {

    /**
     * Built in the three-argument constructor, which the other two reach by chaining, so it is set
     * before any measure or layout.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val delegate: Delegate

    constructor(context: Context) : this(context, null) {
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        delegate = Delegate(this, context, attrs)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Uses the height just laid out; for a layout 600 px tall, setCenterY receives 300.
        if (delegate.shouldCenter()) {
            delegate.setCenterY(height / 2)
        } else {
            delegate.resetCenter()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // width and height here come from the previous layout, so the first pass, with both at 0,
        // takes the normal path. After that, a 300×500 layout is measured as exactly 300×300.
        if (delegate.isMeasureEnabled() && width > 0 && height > 0) {
            val size = minOf(width, height)
            val spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
            super.onMeasure(spec, spec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
