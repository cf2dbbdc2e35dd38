/*
 * Binds a cell that holds a horizontal rail of testimonials. The delegate claims only
 * TestimonialRailCell. Each bind hands the cell's items to a new IntroTestimonialAdapter on the
 * nested RecyclerView. The spacing decoration is added only on the first bind of a holder. Taps on
 * the inner items go to the OnCellClickListner passed to this delegate.
 */
package com.seltafen.fitness.intro.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.TestimonialRailCell
import com.seltafen.fitness.intro.adapters.IntroTestimonialAdapter
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.seltafen.fitness.ui.views.SpaceItemDecoration
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_intro_transformation_rail.view.*

class IntroTestimonialDelegate(
    val onCellClickListener: OnCellClickListner
) : AbsListItemAdapterDelegate<TestimonialRailCell, Cell, IntroTestimonialDelegate.IntroTestimonialRailHolder>() {
    override fun isForViewType(item: Cell, items: List<Cell>, position: Int): Boolean {
        return item is TestimonialRailCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): IntroTestimonialRailHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_intro_transformation_rail,
                parent, false
            )
        return IntroTestimonialRailHolder(view)
    }


    override fun onBindViewHolder(
        item: TestimonialRailCell,
        holder: IntroTestimonialRailHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so every bind is a full rebind.
        holder.bind(item)
    }

    inner class IntroTestimonialRailHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(item: TestimonialRailCell) {
            itemView.apply {
                // A new adapter is created on each bind, so the rail never shows items left over
                // from another cell. The scroll position of the inner list is not kept between
                // binds.
                val adapter = IntroTestimonialAdapter(onCellClickListener)
                // The items are passed as they are, without the null filtering used in the
                // programs delegate.
                adapter.setData(item.items)
                recyclerView.adapter = adapter
                // Recycled holders already carry the spacing decoration
                if (recyclerView.itemDecorationCount < 1) {
                    recyclerView.addItemDecoration(
                        SpaceItemDecoration(
                            resources.getDimensionPixelOffset(R.dimen.card_margin_end), 0
                        )
                    )
                }
            }
        }
    }
}
