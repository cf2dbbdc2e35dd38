/*
 * Binds an ActivitiesCell in the home list, showing either a tappable empty-state card or a grid
 * of activity entries. A full bind, with no payloads, draws the grid and asks the
 * onLoadActivityData callback for data. A partial bind that carries a list of ActivityModel writes
 * that list into the cell and redraws without asking for another load. The cell object therefore
 * holds the latest activities, and later full binds redraw from it.
 */
package com.seltafen.fitness.ui.home.cardView.adapter.delegate

import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.cell.homeActivity.ActivitiesCell
import com.seltafen.fitness.modules.home.model.ActivityModel
import com.seltafen.fitness.support.extension.dipToPixels
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.home.cardView.adapter.ActivitiesGridAdapter
import com.seltafen.repository.util.ConfigUtils
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class ActivitiesDelegate(
    private val onCellClick: (Cell) -> Unit,
    private val onLoadActivityData: (Cell) -> Unit
) :
    AbsListItemAdapterDelegate<ActivitiesCell, Cell, ActivitiesDelegate.ActivitiesDelegateViewHolder>() {
    /**
     * Claims only ActivitiesCell items; the base class then passes the item to onBindViewHolder
     * already typed as ActivitiesCell.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is ActivitiesCell
    }

    override fun onBindViewHolder(
        item: ActivitiesCell,
        holder: ActivitiesDelegateViewHolder,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full bind, which may request data through
        // onLoadActivityData.
        if (payloads.isEmpty()) {
            holder.bind(item, onCellClick, onLoadActivityData)
        } else {
            // Only the first payload is read; when it is not a MutableList the safe cast yields
            // null and the cell keeps its current activities.
            val activities = payloads.getOrNull(0) as? MutableList<ActivityModel>
            activities?.let {
                item.activities = it
            }
            // shouldLoadData is false here, so this redraw does not call onLoadActivityData again.
            holder.bind(item, onCellClick, onLoadActivityData, false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): ActivitiesDelegateViewHolder {
        return ActivitiesDelegateViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.activities_delagate, parent, false)
        )
    }

    class ActivitiesDelegateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Toggles between the no-activity card and the grid based on whether the cell has
         * activities, then styles the card's shadow on newer devices.
         */
        fun bind(
            item: ActivitiesCell,
            onCellClick: (Cell) -> Unit,
            onLoadActivityData: (Cell) -> Unit,
            shouldLoadData: Boolean = true
        ) {
            // A fresh drawable is built on every bind from ConfigUtils.getGoogleFitColors, with a
            // top-right to bottom-left gradient and a 12 dp value converted to pixels.
            val gradientDrawable =
                ViewUtils.getGradientDrawable(
                    ConfigUtils.getGoogleFitColors(),
                    GradientDrawable.Orientation.TR_BL,
                    itemView.context.dipToPixels(12f).toFloat()
                )
            Visibility(item.showsHomeCardPattern,
                itemView.findViewById<AppCompatImageView>(R.id.iv_overlay_icon_rest)
            )

            // With no activities, the no-activity card is shown with the gradient, tapping it
            // reports the cell through onCellClick, and its heading shows noActivityText; this
            // branch never requests a data load.
            if (item.activities.isEmpty()) {
                itemView.findViewById<CardView>(R.id.layoutNoGoogleFit).apply {
                    visibility = View.VISIBLE
                    background = gradientDrawable
                }
                itemView.findViewById<RecyclerView>(R.id.gridsLayout).apply {
                    visibility = View.GONE
                }

                itemView.findViewById<CardView>(R.id.layoutNoGoogleFit).setOnClickListener {
                    onCellClick.invoke(item)
                }

                itemView.findViewById<TextView>(R.id.activities_card_head).apply {
                    text = item.noActivityText
                }
            } else {
                itemView.findViewById<CardView>(R.id.layoutNoGoogleFit).apply {
                    visibility = View.GONE
                }
                itemView.findViewById<RecyclerView>(R.id.gridsLayout).apply {
                    visibility = View.VISIBLE
                }
                // A new grid adapter is created on every bind, so the grid always reflects
                // item.activities as it stands at that moment.
                val gridsLayoutAdapter = ActivitiesGridAdapter(
                    itemList = item.activities,
                    gColor = gradientDrawable,
                    context = itemView.context
                )
                itemView.findViewById<RecyclerView>(R.id.gridsLayout).apply {
                    // One activity gives a single-column grid so it spans the full width; two or
                    // more use two columns, for example three activities fill a row of 2 and a row
                    // of 1.
                    val itemSize = if (item.activities.size == 1) 1 else 2
                    layoutManager = GridLayoutManager(
                        itemView.context,
                        itemSize
                    )
                    adapter = gridsLayoutAdapter
                }
                Log.e("Activity", "bind: $shouldLoadData", )
                // Runs after the grid is set up, so the current entries are already visible while
                // the load is requested.
                if (shouldLoadData)
                    onLoadActivityData.invoke(item)
            }

            // The outline shadow color setters exist only from API 28 (P), hence the version
            // check; the elevation is set in the same block, so on older devices the card's
            // elevation is left as it was. The card is styled even when it is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                itemView.findViewById<CardView>(R.id.layoutNoGoogleFit).apply {
                    this.cardElevation = itemView.resources.getDimension(R.dimen.margin_6)
                    this.setOutlineAmbientShadowColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.black_shadow
                        )
                    )
                    this.setOutlineSpotShadowColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.black_shadow
                        )
                    )
                }
            }
        }
    }
}
