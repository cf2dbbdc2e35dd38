/*
 * Binds a cell that holds a horizontal list of programs together with two buttons. The holder's
 * bind gives the inner RecyclerView a new IntroProgramsAdapter built from the cell's programs. It
 * adds the spacing decoration only once. It shows the trial button only when both trail fields are
 * filled. It tints the purchase button from the trainer returned by TrainerRepository. Both
 * buttons and the inner program cards report to the same OnIntroProgramsListener.
 */
package com.seltafen.fitness.intro.delegates

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.IntroProgramsCell
import com.seltafen.fitness.intro.adapters.IntroAdapter
import com.seltafen.fitness.intro.adapters.IntroProgramsAdapter
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.views.SpaceItemDecoration
import com.seltafen.repository.core.TrainerRepository
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_intro_programs_list.view.*

class IntroProgramsDelegate(
    val onIntroProgramsListener: IntroAdapter.OnIntroProgramsListener
) :
    AbsListItemAdapterDelegate<IntroProgramsCell, Cell, IntroProgramsDelegate.IntroProgramsViewHolder>() {
    override fun isForViewType(item: Cell, items: List<Cell>, position: Int): Boolean {
        return item is IntroProgramsCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): IntroProgramsViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_intro_programs_list, parent, false)
        return IntroProgramsViewHolder(view)
    }

    override fun onBindViewHolder(
        item: IntroProgramsCell,
        holder: IntroProgramsViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    inner class IntroProgramsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(item: IntroProgramsCell) {
            itemView.apply {
                // A new adapter is built on every bind, so the inner list always reflects the
                // current cell. Null program entries are dropped before setData.
                val adapter = IntroProgramsAdapter(onIntroProgramsListener)
                adapter.setData(item.programs.filterNotNull())
                recyclerView.adapter = adapter
                // Recycled holders already carry the spacing decoration
                if (recyclerView.itemDecorationCount < 1) {
                    recyclerView.addItemDecoration(
                        SpaceItemDecoration(
                            resources.getDimensionPixelOffset(R.dimen.card_margin_end), 0
                        )
                    )
                }
                // When trailTitle is null the old text can remain on a recycled holder, but the
                // button is hidden in that case anyway.
                item.trailTitle?.let {
                    exploreFreeBtn.text = it
                }
                // Both fields must be non-null and non-empty. A link with no title, or a title
                // with no link, leaves show false.
                val show = !item.trailLink.isNullOrEmpty() && !item.trailTitle.isNullOrEmpty()
                Visibility(show, exploreFreeBtn)
                exploreFreeBtn.setOnClickListener {
                    // The listener receives the whole cell, not just the link.
                    onIntroProgramsListener.onExploreFreeWorkouts(item)
                }

                // Any '#' is stripped and then one is prepended, so "ff0000" and "#ff0000" both
                // become "#ff0000". Color.parseColor throws an IllegalArgumentException on a
                // string it cannot parse. If there is no trainer or no tint color, the result is
                // null.
                val tintColor = TrainerRepository.getTrainer()?.getHomeTintColor()?.let { Color.parseColor("#${it.replace("#","")}") }
                (purchaseBtn.background as? GradientDrawable)?.also {
                    tintColor?.let { color ->
                        it.setColor(color)
                    }
                }
                purchaseBtn.setOnClickListener {
                    onIntroProgramsListener.onPurchaseNowClicked(item)
                }
            }
        }
    }
}
