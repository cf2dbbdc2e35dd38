/*
 * Renders a ConnectedAppCell row in a RecyclerView list of Cell items through the
 * adapter-delegates library. isForViewType claims the cell, onCreateViewHolder inflates
 * item_connected_app and hands the click callback to the holder, and onBindViewHolder forwards the
 * item to bind. bind picks the icon and checkbox state from the tracker type, asking GoogleFitApi
 * or FitBitApiManager at bind time, then sets the name and wires the click area to the callback.
 */
package com.seltafen.fitness.modules.profile.view.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.cell.ConnectedAppCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.data.FitnessTracker
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.repository.fitbit.FitBitApiManager
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class ConnectedAppDelegate(private val setOnCellClick: (ConnectedAppCell) -> Unit) :
    AbsListItemAdapterDelegate<ConnectedAppCell, Cell, ConnectedAppDelegate.ConnectedAppViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup): ConnectedAppViewHolder {
        return ConnectedAppViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_connected_app, parent, false), setOnCellClick
        )
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is ConnectedAppCell
    }

    override fun onBindViewHolder(
        item: ConnectedAppCell,
        holder: ConnectedAppViewHolder,
        payloads: MutableList<Any>,
    ) {
        holder.bind(item)
    }

    class ConnectedAppViewHolder(
        itemView: View,
        private val setOnCellClick: (ConnectedAppCell) -> Unit,
    ) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: ConnectedAppCell) {
            // Only GOOGLE_FIT and FITBIT set an icon and checkbox; any other type leaves the icon
            // and checked state untouched.
            when (item.type) {
                FitnessTracker.GOOGLE_FIT -> {
                    itemView.findViewById<AppCompatImageView>(R.id.iv_icon)
                        .setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_google_fit))
                    // The checkbox shows the connection status read at bind time rather than a
                    // field of the cell, so it changes only when the row is rebound.
                    itemView.findViewById<AppCompatCheckBox>(R.id.cb_item).isChecked =
                        GoogleFitApi.checkGoogleFitStatus(itemView.context)
                }
                FitnessTracker.FITBIT -> {
                    itemView.findViewById<AppCompatImageView>(R.id.iv_icon)
                        .setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_fitbit))
                    itemView.findViewById<AppCompatCheckBox>(R.id.cb_item).isChecked =
                        FitBitApiManager.isAuthorized()
                }
                else -> {}
            }
            itemView.findViewById<AppCompatTextView>(R.id.tv_name).text = item.type.displayName
            // The click area reports the tap, and the listener is replaced on each bind so a
            // recycled row calls back with its current item.
            itemView.findViewById<View>(R.id.click_area).setOnClickListener {
                setOnCellClick.invoke(item)
            }
        }
    }
}
