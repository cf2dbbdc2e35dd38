package com.seltafen.fitness.modules.profile.view.delegate.trackmeasurement

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.cell.trackmeasurementcells.SaveTracksCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/**
 * The save button row at the end of a list; a tap calls the listener's onSave.
 */
class SaveTracksDelegate(private val saveListener: SaveListener) :
    AbsListItemAdapterDelegate<SaveTracksCell, Cell, SaveTracksDelegate.SaveTracksViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): SaveTracksViewHolder =
        SaveTracksViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cell_save_tracks, parent, false)
        )

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
        item is SaveTracksCell

    override fun onBindViewHolder(item: SaveTracksCell, holder: SaveTracksViewHolder, payloads: MutableList<Any>) {
        holder.itemView.findViewById<View>(R.id.btnSaveTracks).setOnClickListener {
            saveListener.onSave()
        }
    }

    class SaveTracksViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
