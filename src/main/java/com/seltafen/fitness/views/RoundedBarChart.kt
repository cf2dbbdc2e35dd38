/*
 * Draws each bar as one reused path with only its top corners rounded.
 */
package com.seltafen.fitness.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import com.github.mikephil.charting.charts.BarChart

/**
 * Bar chart whose bars have rounded tops.
 */
class RoundedBarChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BarChart(context, attrs, defStyle) {

    /**
     * Corner radius of the bars' tops, in pixels.
     */
    var radius: Float = dp(6f)

    private val path = Path()

    override fun drawBar(canvas: Canvas, rect: RectF, paint: Paint) {
        // The radius is capped at half the width and the full height: radius 6, width 4, height 20
        // gives 2.
        val r = minOf(radius, rect.width() / 2f, rect.height())
        // Reset first, since the one path serves every bar.
        path.reset()
        path.addRoundRect(rect, floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f), Path.Direction.CW)
        canvas.drawPath(path, paint)
    }
}
