package com.seltafen.fitness.support.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2

private const val RESIZE_DURATION = 300L

/**
 * Animates the view's height from its current height to [targetHeight] pixels.
 */
fun View.animateToHeight(targetHeight: Int, duration: Long = RESIZE_DURATION) {
    ValueAnimator.ofInt(height, targetHeight).apply {
        this.duration = duration
        addUpdateListener {
            layoutParams = layoutParams.apply { height = it.animatedValue as Int }
        }
        start()
    }
}

/**
 * Animates the view's width from its current width to [targetWidth] pixels.
 */
fun View.animateToWidth(targetWidth: Int, duration: Long = RESIZE_DURATION) {
    ValueAnimator.ofInt(width, targetWidth).apply {
        this.duration = duration
        addUpdateListener {
            layoutParams = layoutParams.apply { width = it.animatedValue as Int }
        }
        start()
    }
}

/**
 * Enables or disables the view, dimming it while disabled.
 */
fun enableView(view: View, enable: Boolean) {
    view.isEnabled = enable
    view.alpha = if (enable) 1f else 0.5f
}

/**
 * Scrolls the pager to [item] over [duration] milliseconds by dragging it programmatically.
 */
fun ViewPager2.setCurrentItem(item: Int, duration: Long) {
    val pxToDrag = width * (item - currentItem)
    var previousValue = 0
    ValueAnimator.ofInt(0, pxToDrag).apply {
        this.duration = duration
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener {
            val currentValue = it.animatedValue as Int
            fakeDragBy(-(currentValue - previousValue).toFloat())
            previousValue = currentValue
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                beginFakeDrag()
            }

            override fun onAnimationEnd(animation: Animator) {
                endFakeDrag()
            }
        })
        start()
    }
}
