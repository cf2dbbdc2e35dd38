/*
 * Builds a list-adapter delegate for DetailImageBannerCell items: it inflates the banner layout
 * and, on each bind, hands the cell's imageUrl to the loadImage extension on the ivBannerImage
 * view.
 */
package com.seltafen.fitness.explore.delegate

import androidx.appcompat.widget.AppCompatImageView
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.cell.DetailImageBannerCell
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateLayoutContainer

fun detailImageBannerDelegate(): AdapterDelegate<List<Cell>> {
	var itemCount = 0
	return adapterDelegateLayoutContainer<DetailImageBannerCell, Cell>(
		R.layout.item_schedule_detail_image_banner,
		on = { item, items, _ ->
			itemCount = items.size
			item is DetailImageBannerCell
		}
	) {
		bind {
			// The image view is looked up again on every bind because the delegate keeps no
			// reference to it.
			val view = itemView.findViewById<AppCompatImageView>(R.id.ivBannerImage)
			view.loadImage(item.imageUrl)
		}
	}
}
