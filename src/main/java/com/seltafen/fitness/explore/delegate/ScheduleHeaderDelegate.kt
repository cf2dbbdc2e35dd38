/*
 * Builds a list-adapter delegate that inflates the schedule detail header layout and, on each
 * bind, copies a ScheduleDetailHeaderCell's text into its tvTitle view.
 */
package com.seltafen.fitness.explore.delegate

import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.ScheduleDetailHeaderCell
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer

fun scheduleWorkoutHeaderDelegate(): AdapterDelegate<List<Cell>> {
	var itemCount = 0
	// The on predicate accepts only ScheduleDetailHeaderCell items, so other Cell types must be
	// matched by other delegates.
	return adapterDelegateLayoutContainer<ScheduleDetailHeaderCell, Cell>(
		R.layout.item_schedule_detail_header,
		on = { item, items, _ ->
			itemCount = items.size
			item is ScheduleDetailHeaderCell
		}
	) {
		bind {
			val view = itemView.findViewById<AppCompatTextView>(R.id.tvTitle)
			view.text = item.text
		}
	}
}
