/*
 * Binds BmrTileCell items in a RecyclerView built from adapter delegates, styling each tile as
 * selected or not from its buttonClicked flag. A tap on a tile resets its card look and reports
 * the tile's current adapter position with false through onClick. The selection state is left to
 * the caller, which must update the cells and rebind before the new style appears. isForViewType
 * routes only BmrTileCell items here.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.onboarding.cell.BmrTileCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.tiles_delegate.view.*

class BmrTilesDelegate(private val onClick: (Int, Boolean) -> Unit,private val onCurrentTileSelected :(Int)->Unit) :
    AbsListItemAdapterDelegate<BmrTileCell, Cell, BmrTilesDelegate.TilesViewHolder>() {
    // Overwritten on every bind, so it holds only the most recently bound holder, not one per
    // tile.
    private lateinit var viewHolder: TilesViewHolder
    private var getAddedDataArr: ArrayList<String> = ArrayList()
    /****** To set the tiles data ********/
    fun getArrayData(arrayList: ArrayList<String>){
        getAddedDataArr = arrayList
    }
    override fun onBindViewHolder(
        item: BmrTileCell,
        holder: TilesViewHolder,
        payloads: MutableList<Any>
    ) {
        viewHolder = holder
        holder.itemView.run {
            tvTile.text = item.tileData.title
            // The position is read when the tap happens, not at bind time, so it stays correct
            // after items move; it can be RecyclerView.NO_POSITION (-1) if the view is detached
            // mid-update.
            tvTile.setOnClickListener {
                ivDelete.visibility = View.GONE
                cvTile.setBackgroundResource(R.drawable.grid_default_background)
                onClick(holder.adapterPosition, false)
            }
            // Both branches set color, background and font, so a recycled view never keeps the
            // previous tile's style.
            if (item.buttonClicked){
                /****** To change the UI of tile on click********/
                tvTile.setTextColor(resources.getColor(R.color.black))
                tvTile.setBackgroundResource(R.drawable.onboarding_tile_background)
                tvTile.typeface = ResourcesCompat.getFont(this.context, R.font.montserratsemibold)
            }
            else{
                /****** To reset original UI of tile ********/
                tvTile.setTextColor(resources.getColor(R.color.color_text_black))
                tvTile.setBackgroundResource(R.drawable.grid_default_background)
                tvTile.typeface = ResourcesCompat.getFont(this.context, R.font.montserratmedium)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup): TilesViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return TilesViewHolder(inflater.inflate(R.layout.tiles_delegate, parent, false))
    }

    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        return item is BmrTileCell
    }

    class TilesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var cvTile: CardView = itemView.cvTile
        private var tvTile: AppCompatTextView = itemView.tvTile
        private var etTile: AppCompatEditText = itemView.etTile
        private var ivDelete: AppCompatImageView = itemView.ivDelete
    }
}
