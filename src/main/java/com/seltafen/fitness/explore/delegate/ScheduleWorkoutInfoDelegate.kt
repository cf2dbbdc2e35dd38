/*
 * Builds an adapter delegate that renders ScheduleWorkoutInfoCell rows in a list of Cell items.
 * The `on` predicate picks this delegate for those cells and records the list size in itemCount,
 * which lives in the closure shared by every row it creates. On each bind the row's icon, lock,
 * day title, title and subtitle are rebuilt from the item, and a click reports the item to the
 * interaction listener.
 */
package com.seltafen.fitness.explore.delegate

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ScheduleDetailAdapter
import com.seltafen.fitness.explore.cell.ScheduleWorkoutInfoCell
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.CustomTypefaceSpan
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.extension.toNumberBold
import com.seltafen.fitness.utils.ExploreUtil
import com.seltafen.repository.util.ConfigUtils
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import kotlinx.android.synthetic.main.item_schedule_workout_info.view.*

fun scheduleWorkoutInfoDelegate(onInteractionListener: ScheduleDetailAdapter.ScheduleDetailInteractionListener): AdapterDelegate<List<Cell>> {
    var itemCount = 0
    // The predicate runs per item checked, so itemCount holds the size of the most recently
    // checked list.
    return adapterDelegateLayoutContainer<ScheduleWorkoutInfoCell, Cell>(
        R.layout.item_schedule_workout_info,
        on = { item, items, _ ->
            itemCount = items.size
            item is ScheduleWorkoutInfoCell
        }
    ) {
        bind {

            with(itemView) {
                // Rows are recycled, so any pending Glide load and the previous image and
                // background are cleared first; otherwise an old image could appear on a reused
                // row.
                Glide.with(ivIcon).clear(ivIcon)
                ivIcon.setImageDrawable(null)
                ivIcon.setBackgroundColor(Color.TRANSPARENT)
                when {
                    !item.imageUrl.isNullOrEmpty() -> ivIcon.loadImage(item.imageUrl)
                    // Any '#' is stripped and one is prepended, so "FF0000" and "#FF0000" both
                    // parse; Color.parseColor throws IllegalArgumentException on a malformed
                    // color.
                    item.scheduleWorkout?.main?.alt_color != null -> ivIcon.setBackgroundColor(
                        Color.parseColor("#" + item.scheduleWorkout!!.main!!.alt_color!!.replace("#", ""))
                    )
                    else -> ivIcon.setImageResource(R.drawable.ic_placeholder_small)
                }
                Visibility(item.isLock, ivLock)
                Visibility(!item.dayTitle.isNullOrEmpty(), tvDayTitle)
                tvDayTitle.text = item.dayTitle?.trim()
                tvDayTitle.setTextColor(ConfigUtils.getWorkoutColor())

                // The plain title is used only when other is non-null and empty; a null
                // scheduleWorkout or other gives null here, which is not true, so it takes the
                // suffix branch.
                tvTitle.text = if (item.scheduleWorkout?.other?.isNullOrEmpty() == true) {
                    SpannableString(item.title).apply {
                        val myCustomFont =
                            ResourcesCompat.getFont(
                                ExploreUtil.app,
                                R.font.montserratsemibold
                            )
                        // If the font fails to load, the title stays in the default typeface.
                        myCustomFont?.let {
                            setSpan(
                                CustomTypefaceSpan("", it),
                                0,
                                length,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                    }
                } else {
                    // For title "Leg Day" with two other workouts the text becomes "Leg Day & 2 "
                    // plus the more string.
                    val title = " &" + " " + "${item.scheduleWorkout?.other?.size}" + " " +
                            context.getString(R.string.more)
                    SpannableString(item.title?.plus(title)).apply {
                        // Only the workout title gets the font, not the "& N more" suffix
                        val startIndex = indexOf(title)
                        val myCustomFont =
                            ResourcesCompat.getFont(ExploreUtil.app, R.font.montserratsemibold)
                        myCustomFont?.let {
                            setSpan(
                                CustomTypefaceSpan("", it),
                                0,
                                startIndex,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                    }
                }

                // When the font loads, the subtitle is passed through toNumberBold with it;
                // otherwise the raw subtitle is shown.
                tvSubTitle.text =
                    ResourcesCompat.getFont(
                        ExploreUtil.app,
                        R.font.montserratsemibold
                    )?.let { item.subTitle?.toNumberBold(it) } ?: item.subTitle
                // The listener is set on the whole row view, not just the title.
                setSafeOnClickListener { onInteractionListener.onWorkoutClicked(item) }
            }
        }
    }
}
