/*
 * Renders an IntroPacksCell as a nested RecyclerView. Its rows come from a PlanPurchaseAdapter
 * filled with the cell's packs, and purchase interactions go to the listener given at
 * construction. The delegate claims only IntroPacksCell items and inflates item_intro_packs for
 * them.
 */
package com.seltafen.fitness.intro.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.IntroPacksCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.planpurchase.adapter.PlanPurchaseAdapter
import com.seltafen.fitness.ui.views.SpaceItemDecoration
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_intro_packs.view.*

class IntroPacksDelegate(val interactionListener: PlanPurchaseAdapter.PackPurchaseInteractionListener) :
    AbsListItemAdapterDelegate<IntroPacksCell, Cell, IntroPacksDelegate.IntroPacksViewHolder>() {

    // Inner, so bind can pass the delegate's interactionListener to each new adapter.
    inner class IntroPacksViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(pack: IntroPacksCell) {
            // A fresh adapter on each bind replaces whatever a recycled holder showed before.
            val adapter = PlanPurchaseAdapter(interactionListener, true)
            adapter.setData(pack.packs)
            itemView.recyclerView.adapter = adapter

            // Decorations accumulate on a RecyclerView, so this guard adds the spacing once per
            // view. Without it, each rebind of a recycled holder would stack another offset.
            if (itemView.recyclerView.itemDecorationCount < 1) {
                itemView.recyclerView.addItemDecoration(
                    SpaceItemDecoration(
                        itemView.context.resources.getDimensionPixelOffset(R.dimen.card_margin_end),
                        0
                    )
                )
            }
        }
    }

    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        return item is IntroPacksCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): IntroPacksViewHolder {
        return IntroPacksViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_intro_packs, parent, false)
        )
    }

    override fun onBindViewHolder(
        item: IntroPacksCell,
        holder: IntroPacksViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }
}
