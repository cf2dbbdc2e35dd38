/*
 * Builds an adapter delegate that draws each ScheduleMealInfoCell in the workout-info row layout,
 * filling its icon, lock, day title, title and subtitle, and passes row taps to the schedule
 * detail listener.
 */
package com.seltafen.fitness.explore.delegate

import androidx.core.content.res.ResourcesCompat
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ScheduleDetailAdapter
import com.seltafen.fitness.explore.cell.ScheduleMealInfoCell
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.extension.toNumberBold
import com.seltafen.fitness.utils.ExploreUtil
import com.seltafen.repository.util.ConfigUtils
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import kotlinx.android.synthetic.main.item_schedule_workout_info.view.*

fun scheduleMealInfoDelegate(onInteractionListener: ScheduleDetailAdapter.ScheduleDetailInteractionListener): AdapterDelegate<List<Cell>> {
	// Holds the size of the list seen by the last type check
	var itemCount = 0
	// The on lambda claims a list entry only when it is a ScheduleMealInfoCell.
	return adapterDelegateLayoutContainer<ScheduleMealInfoCell, Cell>(
		R.layout.item_schedule_workout_info,
		on = { item, items, _ ->
			itemCount = items.size
			item is ScheduleMealInfoCell
		}
	) {
		bind {
			with(itemView) {
				ivIcon.loadImage(item.imageUrl)
				Visibility(item.isLock, ivLock)
				// Visibility depends on whether dayTitle is null or empty, not on its trimmed
				// text, so a title of only spaces still counts as present.
				Visibility(!item.dayTitle.isNullOrEmpty(), tvDayTitle)
				tvDayTitle.text = item.dayTitle?.trim()
				tvDayTitle.setTextColor(ConfigUtils.getMealColor())
				tvTitle.text = item.title
				// If the font does not load, or toNumberBold returns null, the plain subtitle is
				// shown instead.
				tvSubTitle.text = ResourcesCompat.getFont(
					ExploreUtil.app,
					com.seltafen.fitness.R.font.montserratsemibold
				)?.let {
					item.subTitle?.toNumberBold(
						it
					) ?: item.subTitle
				} ?: item.subTitle
				// The listener gets the cell bound at tap time, so a recycled row reports its
				// current item.
				setSafeOnClickListener {
					onInteractionListener.onMealClicked(item)
				}
			}
		}
	}
}
