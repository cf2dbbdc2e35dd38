/*
 * Renders TileWithImageCell items as selectable tiles that show the response's title and
 * description. The delegate inflates tile_with_image_item and gives onClick to each holder. The
 * holder's bind fills the texts, sets a whole-tile tap listener and picks highlighted or default
 * colors from item.buttonClicked. Taps only report back through onClick; the look changes only
 * when the list is bound again.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.onboarding.cell.TileWithImageCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class TileWithImageDelegate(
    private val onClick: (Int,Boolean) -> Unit
) : AbsListItemAdapterDelegate<TileWithImageCell, Cell, TileWithImageDelegate.TilesViewHolder>() {
    /**
     * Claims only TileWithImageCell items; the adapter routes other Cell types to other delegates.
     */
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is TileWithImageCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): TilesViewHolder {
        return TilesViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.tile_with_image_item, parent, false),
            onClick
        )
    }

    override fun onBindViewHolder(
        item: TileWithImageCell,
        holder: TilesViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    class TilesViewHolder(
        itemView: View,
        private val onClick: (Int, Boolean) ->Unit
    ) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(item: TileWithImageCell) {
            // The index is read once at bind and captured by the listener, so a tap reports the
            // position the holder had when it was last bound.
            val pos = position
            with(itemView) {
                findViewById<AppCompatTextView>(R.id.tvHeader).text = item.modelResponse.title
                findViewById<AppCompatTextView>(R.id.tvDesc).text = item.modelResponse.desc

                setOnClickListener {
                    // The second argument is always false from this tile.
                    onClick(pos, false)
                }
                // Both branches set the background and both text colors, so a recycled view never
                // keeps the other state's styling.
                if(item.buttonClicked)
                {
                    findViewById<CardView>(R.id.cvTile).setBackgroundResource(R.drawable.onboarding_tile_background)
                    findViewById<AppCompatTextView>(R.id.tvHeader).setTextColor(resources.getColor(R.color.black))
                    findViewById<AppCompatTextView>(R.id.tvDesc).setTextColor(resources.getColor(R.color.color_text_black))
                }
                else
                {
                    findViewById<CardView>(R.id.cvTile).setBackgroundResource(R.drawable.grid_default_background)
                    findViewById<AppCompatTextView>(R.id.tvHeader).setTextColor(resources.getColor(R.color.black_text))
                    findViewById<AppCompatTextView>(R.id.tvDesc).setTextColor(resources.getColor(R.color.grey))
                }
            }
        }
    }
}
