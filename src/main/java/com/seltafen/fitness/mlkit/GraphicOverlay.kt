package com.seltafen.fitness.mlkit

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import kotlin.math.max

/**
 * View drawn over the camera preview: holds [Graphic]s whose coordinates are in the analysed
 * image and maps them onto the view, which shows that image scaled to fill and centre-cropped.
 */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * One lock guards the graphics list and image info, which are written from other threads and
     * read in onDraw.
     */
    private val lock = Any()
    private val graphics = ArrayList<Graphic>()
    private var imageWidth = 0
    private var imageHeight = 0
    private var isImageFlipped = false
    private var scaleFactor = 1.0f
    private var postScaleWidthOffset = 0f
    private var postScaleHeightOffset = 0f

    /**
     * A drawable item on the overlay; subclasses draw in view coordinates obtained through
     * [translateX] and [translateY].
     */
    abstract class Graphic(private val overlay: GraphicOverlay) {
        abstract fun draw(canvas: Canvas?)

        fun scale(imagePixel: Float) = imagePixel * overlay.scaleFactor

        /**
         * Maps an image x to the view, mirrored when the image comes from a front camera.
         */
        fun translateX(x: Float): Float = if (overlay.isImageFlipped) {
            // Mirrors about the view width. For example, width 1080 with a scaled x of 100 and
            // offset 0 gives 980.
            overlay.width - (scale(x) - overlay.postScaleWidthOffset)
        } else {
            scale(x) - overlay.postScaleWidthOffset
        }

        fun translateY(y: Float): Float = scale(y) - overlay.postScaleHeightOffset

        fun postInvalidate() = overlay.postInvalidate()
    }

    fun clear() {
        synchronized(lock) { graphics.clear() }
        // clear redraws by itself. add does not, so callers invalidate after adding.
        postInvalidate()
    }

    fun add(graphic: Graphic) {
        synchronized(lock) { graphics.add(graphic) }
    }

    /**
     * Size of the analysed image as seen upright, and whether it is mirrored.
     */
    fun setImageSourceInfo(imageWidth: Int, imageHeight: Int, isFlipped: Boolean) {
        require(imageWidth > 0 && imageHeight > 0) { "image width and height must be positive" }
        synchronized(lock) {
            this.imageWidth = imageWidth
            this.imageHeight = imageHeight
            isImageFlipped = isFlipped
        }
        postInvalidate()
    }

    private fun updateTransformation() {
        // Skipped until both the view is laid out and the image size is known, which avoids
        // dividing by zero.
        if (width <= 0 || height <= 0 || imageWidth <= 0 || imageHeight <= 0) return
        // Fill scale: a 1080x1920 view over a 480x640 image gives max(2.25, 3.0) = 3.0. The image
        // becomes 1440x1920, so the width offset is (1440-1080)/2 = 180 and the height offset is
        // 0.
        scaleFactor = max(width.toFloat() / imageWidth, height.toFloat() / imageHeight)
        postScaleWidthOffset = (imageWidth * scaleFactor - width) / 2
        postScaleHeightOffset = (imageHeight * scaleFactor - height) / 2
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(lock) {
            updateTransformation()
            graphics.forEach { it.draw(canvas) }
        }
    }
}
