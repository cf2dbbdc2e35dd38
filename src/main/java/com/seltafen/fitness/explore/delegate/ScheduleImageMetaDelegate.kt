/*
 * Builds a list-adapter delegate for DetailImageMetaCell rows that shows a bullet icon and a
 * title. The icon source is loosely typed: an Int is set as a drawable resource and tinted by the
 * cell's source entry type, while a String goes through loadImage without changing the tint.
 */
package com.seltafen.fitness.explore.delegate

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.DetailImageMetaCell
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.ExploreEntryType
import com.seltafen.repository.util.ConfigUtils
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer
import kotlinx.android.synthetic.main.item_schedule_detail_image_meta.view.*

fun detailImageMetaDelegate(): AdapterDelegate<List<Cell>> {
	var itemCount = 0
	return adapterDelegateLayoutContainer<DetailImageMetaCell, Cell>(
		R.layout.item_schedule_detail_image_meta,
		on = { item, items, _ ->
			itemCount = items.size
			item is DetailImageMetaCell
		}
	) {
		bind {
			itemView.run {
				item.imageUrl.takeIf { it is Int }?.let { source ->
					ivBulletIcon.setImageResource(source as Int)

					// Workouts and meal plans take their colours from ConfigUtils, and any other
					// source gets the fd_highlight app colour.
					ivBulletIcon.imageTintList =
						when (item.source) {
							ExploreEntryType.WORKOUTS.value -> ColorStateList.valueOf(ConfigUtils.getWorkoutColor())
							ExploreEntryType.MEAL_PLANS.value -> ColorStateList.valueOf(ConfigUtils.getMealColor())
							else -> ColorStateList.valueOf(ContextCompat.getColor(context, R.color.fd_highlight))
						}
				}

				// An imageUrl that is neither Int nor String leaves the icon as the view last
				// showed it.
				item.imageUrl.takeIf { it is String }?.let {
					ivBulletIcon.loadImage(it as String)
				}
				tvTitle.text = item.text
			}
		}
	}
}
