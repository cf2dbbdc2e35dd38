/*
 * Renders FAQ entries in a RecyclerView built from adapter delegates. The adapter asks
 * isForViewType which delegate owns each Cell, and this one takes FAQItemCell items and inflates
 * item_faq for them. bind copies the question, answer and expanded state into the row, and hands
 * any tap back as the whole cell to the OnCellClickListner supplied by the owner.
 */
package com.seltafen.fitness.intro.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.FAQItemCell
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class FAQItemDelegate(val onCellClickListener: OnCellClickListner) :
    AbsListItemAdapterDelegate<FAQItemCell, Cell, FAQItemDelegate.FAQItemViewHolder>() {
    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean {
        return item is FAQItemCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): FAQItemViewHolder {
        return FAQItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(com.seltafen.fitness.R.layout.item_faq, parent, false)
        )
    }

    override fun onBindViewHolder(
        item: FAQItemCell,
        holder: FAQItemViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so every bind, full or partial, redraws the whole row from the
        // cell.
        holder.bind(item)
    }

    inner class FAQItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: FAQItemCell) {
            itemView.findViewById<AppCompatTextView>(R.id.tvQuestion).run {
                text = item.question
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvAnswer).run {
                text = item.answer
            }

            Visibility(item.isExpanded, itemView.findViewById(R.id.tvAnswer))


            // Both branches set the icon because view holders are recycled; skipping one would
            // leave the icon of whichever FAQ item last used this row.
            if(item.isExpanded){
                itemView.findViewById<AppCompatImageView>(R.id.ivMinMax).run {
                    setImageResource(R.drawable.ic_minimize)
                }
            }else{
                itemView.findViewById<AppCompatImageView>(R.id.ivMinMax).run {
                    setImageResource(R.drawable.ic_maximize)
                }
            }

            // Reassigned on every bind so the lambda captures the current item rather than one
            // this holder showed earlier.
            itemView.setOnClickListener {
                onCellClickListener.onCellClick(item)
            }
        }
    }
}
