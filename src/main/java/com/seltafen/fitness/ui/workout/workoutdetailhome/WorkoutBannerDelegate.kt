/*
 * Renders each WorkoutBannerCell in a Cell list as a banner image row, as one delegate of an
 * adapter-delegates list adapter. The adapter asks isForViewType whether this delegate handles an
 * item, calls onCreateViewHolder to inflate the banner layout, then calls onBindViewHolder, which
 * hands the cell to the view holder to load its image.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutBannerCell
import com.seltafen.fitness.support.extension.loadImagePlaceHolder
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_workout_banner.view.*

class WorkoutBannerDelegate : AbsListItemAdapterDelegate<WorkoutBannerCell, Cell, WorkoutBannerDelegate.WorkoutBannerViewHolder>() {
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is WorkoutBannerCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): WorkoutBannerViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_workout_banner, parent, false)
        return WorkoutBannerViewHolder(v)
    }

    override fun onBindViewHolder(item: WorkoutBannerCell, holder: WorkoutBannerViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    class WorkoutBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bannerCell: WorkoutBannerCell) {
            // An empty URL shows the placeholder drawable directly and starts no image load; any
            // other URL first goes through optimizedImageUrl and is then loaded, with the same
            // placeholder shown in the meantime.
            if (bannerCell.imageUrl.isEmpty()) {
                itemView.ivBanner.setImageResource(R.drawable.ic_placeholder_big)
            } else {
                itemView.ivBanner.loadImagePlaceHolder(optimizedImageUrl(bannerCell.imageUrl), R.drawable.ic_placeholder_big)
            }
        }
    }
}
