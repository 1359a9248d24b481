/*
 * Draws a rule-of-thirds overlay: two horizontal and two vertical lines split the view into a
 * three-by-three grid. The lines use a thin, anti-aliased stroke that every constructor sets up.
 */
package com.galtadex.gridview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.qs.camera.shaoguang.R

class ThirdsGridView : View {

    /**
     * Set by initPaint in each constructor, which is why onDraw can assert it is non-null.
     */
    var paint: Paint? = null
    constructor(context: Context) : super(context) {
        initPaint(context)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initPaint(context)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initPaint(context)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val height = this.height
        val width = this.width

        // 在 1/3 和 2/3 处各画一条横线和一条竖线
        var fraction = 0.0f
        // fraction steps to 1/3 and then 2/3; for a view 900 px tall, the horizontal lines fall at
        // y = 300 and y = 600.
        repeat(2) {
            fraction += (1.0f / 3.0f)
            canvas?.drawLine(0.0f, height * fraction, width * 1.0f, height * fraction, paint!!)
            canvas?.drawLine(width * fraction, 0.0f, width * fraction, height * 1.0f, paint!!)
        }
    }

    fun initPaint(context: Context){
        paint = Paint()
        paint?.isAntiAlias = true
        paint?.style = Paint.Style.STROKE
        paint?.strokeWidth = 1.0f
        paint?.color = context.resources.getColor(R.color.thirds_line_color)
    }
}
