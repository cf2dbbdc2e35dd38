/*
 * Renders testimonial cells in a delegate-based RecyclerView list. isForViewType claims only
 * TestimonialItemCell items, onCreateViewHolder inflates item_testimonial, and onBindViewHolder
 * passes the item to the holder's bind. bind fills the quote, avatar, name and handle line, and
 * routes clicks to the shared listener only when a handle is present.
 */
package com.seltafen.fitness.intro.delegates

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.TestimonialItemCell
import com.seltafen.fitness.support.extension.loadCircularImage
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.item_testimonial.view.*

class TestimonialItemDelegate(val onCellClickListener: OnCellClickListner) :
    AbsListItemAdapterDelegate<TestimonialItemCell, Cell, TestimonialItemDelegate.TestimonialItemViewHolder>() {
    // The type check is the whole test, so any TestimonialItemCell anywhere in the list uses this
    // delegate regardless of position.
    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        return item is TestimonialItemCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): TestimonialItemViewHolder {
        return TestimonialItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_testimonial, parent, false
            )
        )
    }

    override fun onBindViewHolder(
        item: TestimonialItemCell,
        holder: TestimonialItemViewHolder,
        payloads: MutableList<Any>
    ) {
        // Payloads are ignored, so partial updates still re-run the full bind.
        holder.bind(item)
    }

    inner class TestimonialItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(item: TestimonialItemCell) {
            itemView.apply {

                tvTestimonial.text = item.testimonial
                // holderImage is set on every bind from the URL check, while ivImage is only
                // passed to Visibility when a URL exists.
                Visibility(!item.url.isNullOrEmpty(), holderImage)

                if (!item.url.isNullOrEmpty()) {
                    Visibility(true, holderImage, ivImage)
                    ivImage.loadCircularImage(item.url)
                }

                Visibility(!item.name.isNullOrEmpty(), tvUserName)
                tvUserName.text = item.name

                if (item.userTitle.isNullOrEmpty()) {
                    // The underline goes on only when the handle line falls back to showing
                    // item.handle.
                    tvHandle.paintFlags = tvHandle.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                }

                // For example, userTitle "Coach" with handle "@x" shows "Coach", while a null or
                // empty userTitle shows "@x".
                tvHandle.text = if (item.userTitle.isNullOrEmpty().not()) {
                    item.userTitle
                } else {
                    item.handle
                }

                Visibility(
                    item.userTitle.isNullOrEmpty().not() || item.handle.isNullOrEmpty().not(),
                    tvHandle
                )

                // Holders are recycled, so the drawable and all three listeners are cleared here;
                // otherwise a row without a handle would keep a previous item's icon and click
                // actions.
                if (item.handle.isNullOrEmpty()) {
                    tvHandle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    holderImage.setOnClickListener(null)
                    tvUserName.setOnClickListener(null)
                    tvHandle.setOnClickListener(null)
                } else {
                    tvHandle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_instagram_small, 0)

                    // Each of the three listeners passes the whole item, so the receiver cannot
                    // tell which view was tapped.
                    holderImage.setOnClickListener {
                        onCellClickListener.onCellClick(item)
                    }

                    tvUserName.setOnClickListener {
                        onCellClickListener.onCellClick(item)
                    }

                    tvHandle.setOnClickListener {
                        onCellClickListener.onCellClick(item)
                    }
                }
            }

        }
    }
}
