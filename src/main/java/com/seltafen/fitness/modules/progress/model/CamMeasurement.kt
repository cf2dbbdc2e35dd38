/*
 * Groups camera view, feed and requested sizes with their aspect ratios, horizontal offsets and
 * top margin; only reqX and feedX are mutable, so they can change after construction.
 */
package com.seltafen.fitness.modules.progress.model

data class CamMeasurement(val viewWidth: Int,
                         val viewHeight: Int,
                         val reqAspect: Float,
                         val camAspect: Float,
                         val feedWidth: Int,
                         val feedHeight: Int,
                         val reqWidth: Int,
                         val reqHeight: Int,
                         var reqX: Float,
                         var feedX: Float,
                         val topMargin: Int)
