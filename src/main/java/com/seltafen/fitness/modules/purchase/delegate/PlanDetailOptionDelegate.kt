/*
 * Renders each PlanPurchaseCell in a list of Cell items as a price section that shows either one
 * inline option or a row per option. The delegate claims items by type, inflates the cell layout
 * once per holder and hands each bind to OptionViewHolder.bind. Bind picks between the inline
 * price view and the row container from the option count and shows only one of them. Taps on the
 * inline view or on any row call the constructor's onOptionClicked with the plan and the tapped
 * option.
 */
package com.seltafen.fitness.modules.purchase.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.purchase.cell.PlanOptionsCell
import com.seltafen.fitness.modules.purchase.cell.PlanPurchaseCell
import com.seltafen.fitness.modules.purchase.cell.bottomLeft
import com.seltafen.fitness.modules.purchase.cell.bottomRight
import com.seltafen.fitness.modules.purchase.cell.topLeft
import com.seltafen.fitness.modules.purchase.cell.topRight
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.cell_pack_detail_option.view.*

class PlanDetailOptionDelegate(val onOptionClicked: (Cell, PlanOptionsCell) -> Unit) :
    AbsListItemAdapterDelegate<PlanPurchaseCell, Cell, PlanDetailOptionDelegate.OptionViewHolder>() {

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        // Only the runtime type is checked, so position and the rest of the list play no part.
        return item is PlanPurchaseCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): OptionViewHolder {
        return OptionViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.cell_pack_detail_option, parent,
                false
            )
        )
    }

    override fun onBindViewHolder(
        item: PlanPurchaseCell,
        holder: OptionViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so every bind, partial or not, redraws the whole cell.
        holder.bind(item)
    }

    inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(plan: PlanPurchaseCell): Unit = with(itemView) {
            // Holders are recycled, so rows from the previously bound plan must be cleared first,
            // or they would pile up. This runs in both branches, so the container is left empty
            // when the inline view is used.
            priceContainer.removeAllViews()
            plan.apply {
                // A null list gives null, which is not 1, so it falls to the else branch, where
                // forEach on null adds nothing; an empty list does the same. Three options add
                // three rows.
                if (planOptions?.size == 1) {
                    hsPlanPrice.visibility = View.GONE
                    includePlanPrice.visibility = View.VISIBLE
                    val option = planOptions?.get(0)
                    option?.let { cell ->
                        includePlanPrice.findViewById<AppCompatTextView>(R.id.tvTopLeft).text = cell.topLeft(context)
                        includePlanPrice.findViewById<AppCompatTextView>(R.id.tvBottomLeft).text = cell.bottomLeft(context)
                        includePlanPrice.findViewById<AppCompatTextView>(R.id.tvTopRight).text = cell.topRight(context)
                        includePlanPrice.findViewById<AppCompatTextView>(R.id.tvBottomRight).text = cell.bottomRight(context)
                        // we no longer are displaying best price tags.
                        includePlanPrice.findViewById<AppCompatTextView>(R.id.bestPriceTV).visibility = View.GONE
                        // Each bind sets a new listener over the old one, so a recycled view
                        // reports the current plan.
                        includePlanPrice.setOnClickListener { onOptionClicked(plan, cell) }
                    }
                } else {
                    hsPlanPrice.visibility = View.VISIBLE
                    includePlanPrice.visibility = View.GONE
                    planOptions?.forEach { option ->
                        LayoutInflater.from(itemView.context).inflate(
                            R.layout.cell_pack_options,
                            priceContainer,
                            false
                        ).also { view ->
                            with(view) {
                                findViewById<TextView>(R.id.tvPackPriceInfo).text = "NA"
                                findViewById<TextView>(R.id.tvPackType).text = "NA"
                                // Each row's lambda captures its own option, so tapping the second
                                // row reports the second option.
                                setOnClickListener { onOptionClicked(plan, option) }
                            }
                            priceContainer.addView(view)
                        }
                    }
                }
            }
        }
    }
}
