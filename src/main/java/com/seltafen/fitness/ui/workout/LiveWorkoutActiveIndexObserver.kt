/*
 * Runs on every active-position emission from the live workout view model. It first sets the
 * previous button's enabled state and theme tint. After a bounds check, it shows or hides the
 * AMRAP container from the active cell's type, animates the video progress bar and schedules the
 * pager move on the handler. shouldAnimateCellChange lives on the fragment and is set here, so the
 * first successful move jumps and later ones scroll.
 */
package com.seltafen.fitness.ui.workout

import android.graphics.Color
import android.os.Handler
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2

import com.seltafen.fitness.R
import com.seltafen.fitness.support.extension.setAnimatedProgress
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.setCurrentItem

/**
 * Syncs the previous button, AMRAP container, progress bar and pager to the active position
 * emitted by the view model.
 */
internal class LiveWorkoutActiveIndexObserver(
    private val fragment: LiveWorkoutFragment,
    private val handler: Handler,
) : Observer<Int> {
    override fun onChanged(position: Int?) {
        // Throws on a null position or a detached view. Position 0 disables the previous button.
        fragment.view!!.findViewById<AppCompatImageView>(R.id.prevExerciseBtn).isEnabled = position!! > 0

        // With no activity the tint step is skipped and the method goes on to the bounds check.
        val context = fragment.activity

        if (context != null) {
            if (position > 0) {
                // Tint comes from the theme attribute, falling back to white when the theme leaves
                // it unset.
                val typedArray = context.obtainStyledAttributes(
                    intArrayOf(
                        R.attr.live_wo_tint,
                    ),
                )
                // getColor yields an ARGB int; e.g. the opaque white fallback 0xFFFFFFFF becomes
                // ffffffff, which parseColor reads back as the same color.
                val color = typedArray.getColor(0, ContextCompat.getColor(context, R.color.white))
                // Integer.toHexString gives eight digits only when alpha is nonzero. A fully
                // transparent color yields fewer digits, which parseColor rejects.
                fragment.view!!.findViewById<AppCompatImageView>(R.id.prevExerciseBtn).setColorFilter(Color.parseColor("#" + Integer.toHexString(color)))
                // The styled attributes must be recycled after use.
                typedArray.recycle()
            } else {
                // At position 0 the disabled-arrow attribute supplies the tint, falling back to
                // color_D3D9DB from the ui module's resources.
                val typedArray = context.obtainStyledAttributes(
                    intArrayOf(
                        R.attr.live_wo_disable_arrow,
                    ),
                )
                val color = typedArray.getColor(0, ContextCompat.getColor(context, com.seltafen.fitness.ui.R.color.color_D3D9DB))
                fragment.view!!.findViewById<AppCompatImageView>(R.id.prevExerciseBtn).setColorFilter(Color.parseColor("#" + Integer.toHexString(color)))
                typedArray.recycle()
            }
        }

        // A position equal to itemCount still passes this check.
        if (position == null || position > fragment.adapter.itemCount || fragment.adapter.itemCount == 0) {
            // Returning leaves the AMRAP container, progress bar and pager as they were; e.g. with
            // 5 items, position 6 stops here while 5 goes on.
            return
        }
        // EMOM cells share the AMRAP container with AMRAP cells.
        val isAMRAP = fragment.liveViewModel.getActiveCell().let {
            // Any cell that is not a BaseExCell, a null one included, counts as not AMRAP and
            // hides the container.
            if (it is BaseExCell) {
                it.isAmrap() || it.isEmom()
            } else {
                false
            }
        }

        Visibility(isAMRAP, fragment.view!!.findViewById<ConstraintLayout>(R.id.amrapContainer))

        val videoProgress = fragment.view!!.findViewById<ProgressBar>(R.id.videoProgress)
        videoProgress.setAnimatedProgress(fragment.liveViewModel.completedPercentage())
        // The page change runs 100 ms later on the handler, after the progress update has started.
        handler.postDelayed(
            {
                val workoutViewPager = fragment.view!!.findViewById<ViewPager2>(R.id.workoutPager)
                // The first change jumps without animation and turns animation on, unless a fake
                // drag is in progress. Later changes scroll over 400 ms.
                if (!fragment.shouldAnimateCellChange) {
                    // During a fake drag the jump is skipped and the flag stays false, so the next
                    // emission tries the jump again.
                    if (!workoutViewPager.isFakeDragging) {
                        fragment.view!!.findViewById<ViewPager2>(R.id.workoutPager).setCurrentItem(position, false)
                        fragment.shouldAnimateCellChange = true
                    }
                } else {
                    // This is the duration overload of the setCurrentItem extension from
                    // support.utils, not the ViewPager2 boolean method used above.
                    workoutViewPager.setCurrentItem(position, 400)
                }
            },
            100,
        )
    }
}
