/*
 * Renders OptionCell items from a mixed Cell list as selectable tiles in a RecyclerView, using the
 * AdapterDelegates library. isForViewType claims the OptionCell items, onCreateViewHolder inflates
 * the tile layout, and onBindViewHolder passes each item to the holder's bind, which styles the
 * tile by its selection state and wires its clicks. Taps on the tile and its text field go to the
 * cell click listener, and the delete icon goes to the TileQuestListener, so the owning screen
 * decides how selection and removal change the list.
 */
package com.seltafen.fitness.questionaire

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.seltafen.repository.data.OptionCell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import kotlinx.android.synthetic.main.tiles_delegate.view.*

class TileQuestDelegate(
    val onCellClickListner: OnCellClickListner,
    val tileQuestListener: TileQuestAdapter.TileQuestListener
) : AbsListItemAdapterDelegate<OptionCell, Cell, TileQuestDelegate.CardAdapterViewHolder>() {

    // Other Cell types in the same list fall through to other delegates registered on the adapter.
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is OptionCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): CardAdapterViewHolder {
        return CardAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.tiles_delegate, parent, false)
        )
    }

    override fun onBindViewHolder(item: OptionCell, holder: CardAdapterViewHolder, payloads: MutableList<Any>) {
        holder.bind(item)
    }

    inner class CardAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: OptionCell) {
            itemView.tvTile.text = item.option
            // isSelected is nullable, so comparing with true treats null as unselected and gives
            // it the default styling.
            if (item.isSelected==true) {
                itemView.tvTile.setTextColor(itemView.resources.getColor(R.color.black))
                itemView.tvTile.setBackgroundResource(R.drawable.onboarding_tile_background)
                itemView.tvTile.typeface = ResourcesCompat.getFont(itemView.context, R.font.montserratsemibold)
            } else {
                itemView.tvTile.setTextColor(itemView.resources.getColor(R.color.color_text_black))
                itemView.tvTile.setBackgroundResource(R.drawable.grid_default_background)
                itemView.tvTile.typeface = ResourcesCompat.getFont(itemView.context, R.font.montserratmedium)
            }
            // The delete icon is tied to whether the option was added by the user rather than
            // supplied with the question.
            Visibility(item.isUserAdded==true, itemView.ivDelete)
            // Listeners are reassigned on every bind, so a recycled holder always reports the item
            // it currently shows.
            itemView.ivDelete.setOnClickListener {
                tileQuestListener.onDelete(item)
            }
            itemView.tvTile.setOnClickListener {
                onCellClickListner.onCellClick(item)
            }
            itemView.etTile.setOnClickListener {
                onCellClickListner.onCellClick(item)
            }

        }
    }
}
