/*
 * Binds FlexCell items as chips in a delegate-based RecyclerView adapter. Each chip shows its
 * text, shows a cross when it is cancelable, and switches its border, color and font on
 * isSelected. The adapter's two callbacks are handed to each holder when it is created. Taps call
 * back with the position captured at bind: on a cancelable chip any tap means delete, and
 * otherwise a tap means select.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.onboarding.cell.FlexCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import kotlinx.android.synthetic.main.flex_box_item.view.*

class FlexBoxDelegate(
    private val onItemClick: (Int) -> Unit,
    private val onDeleteItemClick: (Int) -> Unit
) : AbsListItemAdapterDelegate<FlexCell, Cell, FlexBoxDelegate.FlexViewHolder>() {

    class FlexViewHolder(
        itemView: View,
        private val onItemClick: (Int) -> Unit,
        private val onDeleteItemClick: (Int) -> Unit
    ) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(item: FlexCell) {
            // Captured once at bind, so a click reports the position from the last bind; if items
            // shift without a rebind, the reported index is the earlier one.
            val pos = position
            itemView.run {
                tvFlexItem.text = item.value
                if (item.cancelable) {
                    circularView.visibility = View.VISIBLE
                    ivCross.visibility = View.VISIBLE
                } else {
                    circularView.visibility = View.GONE
                    ivCross.visibility = View.GONE
                    // setPadding takes pixels, so this is 5 px left and right, not 5 dp.
                    tvFlexItem.setPadding(5, 0, 5, 0)
                }
                if (item.isSelected) {
                    setBackgroundResource(R.drawable.round_purple_corners_white_body)
                    tvFlexItem.setTextColor(resources.getColor(R.color.fd_highlight))
                    tvFlexItem.typeface =
                        ResourcesCompat.getFont(this.context, R.font.montserratsemibold)
                } else {
                    setBackgroundResource(R.drawable.round_grey_corners_white_body)
                    tvFlexItem.setTextColor(resources.getColor(R.color.color_text_black))
                    tvFlexItem.typeface =
                        ResourcesCompat.getFont(this.context, R.font.montserratmedium)
                }
                // A tap anywhere on a cancelable chip deletes it, the same as tapping the cross.
                setOnClickListener {
                    if (item.cancelable) {
                        onDeleteItemClick.invoke(pos)
                    } else {
                        onItemClick.invoke(pos)
                    }
                }
                // When the chip is not cancelable this view is GONE and cannot be tapped, so a
                // delete comes only from cancelable chips.
                circularView.setOnClickListener {
                    onDeleteItemClick.invoke(pos)
                }
            }
        }
    }

    override fun onBindViewHolder(
        item: FlexCell,
        holder: FlexViewHolder,
        payloads: MutableList<Any>
    ) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup): FlexViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return FlexViewHolder(
            inflater.inflate(R.layout.flex_box_item, parent, false),
            onItemClick,
            onDeleteItemClick
        )
    }

    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        return item is FlexCell
    }
}
