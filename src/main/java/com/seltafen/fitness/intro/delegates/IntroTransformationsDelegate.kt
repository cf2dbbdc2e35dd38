/*
 * Shows a rail of transformation items as one row of a list built from Cell objects, using the
 * adapter-delegates library. The outer adapter calls isForViewType to choose this delegate, then
 * onCreateViewHolder inflates the rail layout, then onBindViewHolder passes the cell to the
 * holder. The holder fills a nested RecyclerView through its own IntroTransformationAdapter, which
 * receives the click listener given to this delegate.
 */
package com.seltafen.fitness.intro.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.intro.TransformationRailCell
import com.seltafen.fitness.intro.adapters.IntroTransformationAdapter
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.seltafen.fitness.ui.views.SpaceItemDecoration
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_intro_transformation_rail.view.*

class IntroTransformationsDelegate(val onCellClickListener: OnCellClickListner) :
    AbsListItemAdapterDelegate<TransformationRailCell, Cell, IntroTransformationsDelegate.IntroTransformationRailHolder>() {

    // This delegate claims only TransformationRailCell items; any other Cell is left to other
    // delegates.
    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        return item is TransformationRailCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): IntroTransformationRailHolder {
        return IntroTransformationRailHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_intro_transformation_rail,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        item: TransformationRailCell,
        holder: IntroTransformationRailHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so a partial update still runs a full bind.
        holder.bind(item)
    }

    inner class IntroTransformationRailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: TransformationRailCell) {
            // Each bind creates a new adapter and replaces the previous one.
            val adapter = IntroTransformationAdapter(onCellClickListener)
            adapter.setData(item.items)
            itemView.recyclerView.adapter = adapter

            // Add the spacing only once so rebinding doesn't stack decorations
            if (itemView.recyclerView.itemDecorationCount < 1) {
                // The first constructor argument is the card_margin_end dimension in pixels, and
                // the second is 0.
                itemView.recyclerView.addItemDecoration(SpaceItemDecoration(itemView.context.resources.getDimensionPixelOffset(R.dimen.card_margin_end),0))
            }
        }
    }
}
