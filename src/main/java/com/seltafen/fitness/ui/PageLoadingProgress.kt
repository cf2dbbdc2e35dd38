package com.seltafen.fitness.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * Full-screen loading overlay laid over an activity's content: a spinner on a dimmed background
 * that takes all touches while it shows.
 */
class PageLoadingProgress(context: Context) : FrameLayout(context) {

    init {
        setBackgroundColor(Color.parseColor("#66000000"))
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    private fun contentOf(activity: Activity): ViewGroup? = activity.findViewById(android.R.id.content)

    fun isVisible(activity: Activity): Boolean = parent != null && parent == contentOf(activity)

    fun showFromActivity(activity: Activity) {
        if (isVisible(activity)) return
        (parent as? ViewGroup)?.removeView(this)
        contentOf(activity)?.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun hideFromActivity(activity: Activity) {
        if (isVisible(activity)) contentOf(activity)?.removeView(this)
    }
}
