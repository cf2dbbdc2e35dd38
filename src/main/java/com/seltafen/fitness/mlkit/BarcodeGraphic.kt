package com.seltafen.fitness.mlkit

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

import com.google.mlkit.vision.barcode.Barcode

import kotlin.math.max
import kotlin.math.min

/**
 * Graphic instance for rendering a barcode position, size, and ID within an associated graphic
 * overlay view.
 */
class BarcodeGraphic(
    overlay: GraphicOverlay,
    private val barcode: Barcode?
) : GraphicOverlay.Graphic(overlay) {

    private val rectPaint: Paint = Paint().apply {
        color = MARKER_COLOR
        style = Paint.Style.STROKE
        strokeWidth = STROKE_WIDTH
    }

    private val barcodePaint: Paint = Paint().apply {
        color = TEXT_COLOR
        textSize = TEXT_SIZE
    }

    private val labelPaint: Paint = Paint().apply {
        color = MARKER_COLOR
        style = Paint.Style.FILL
    }

    /**
     * Draws the barcode block annotations for position, size, and display value on the supplied canvas.
     */
    override fun draw(canvas: Canvas?) {

        if (canvas == null) {
            return
        }

        // A null barcode fails here with an IllegalStateException instead of being skipped like a
        // null canvas.
        checkNotNull(barcode) { "Attempting to draw a null barcode." }
        val rect = RectF(barcode.boundingBox)
        // If the image is flipped, the left will be translated to right, and the right to left.
        val x0 = translateX(rect.left)
        val x1 = translateX(rect.right)
        // Sorting the translated x values keeps left at most right, so the rectangle stays valid
        // when the view is mirrored.
        rect.left = min(x0, x1)
        rect.right = max(x0, x1)
        rect.top = translateY(rect.top)
        rect.bottom = translateY(rect.bottom)
        canvas.drawRect(rect, rectPaint)

        // Renders the barcode value in a label above the box.
        val width = barcodePaint.measureText(barcode.displayValue)
        // Background strip sits directly above the box: its height is the text size plus 8 px
        // padding, and it extends left by the stroke width to cover the box edge.
        canvas.drawRect(
            rect.left - STROKE_WIDTH,
            rect.top - TEXT_SIZE - 8f,
            rect.left + width + 8f,
            rect.top,
            labelPaint
        )
        // Baseline is 4 px above the box top, so the text falls inside the strip drawn just
        // before.
        canvas.drawText(barcode.displayValue!!, rect.left, rect.top - 4f, barcodePaint)
    }

    companion object {
        private const val MARKER_COLOR = Color.WHITE
        private const val TEXT_COLOR = Color.BLACK
        /**
         * TEXT_SIZE also sets the height of the label background, so changing it resizes both.
         */
        private val TEXT_SIZE = 54.0f
        private val STROKE_WIDTH = 4.0f
    }
}
