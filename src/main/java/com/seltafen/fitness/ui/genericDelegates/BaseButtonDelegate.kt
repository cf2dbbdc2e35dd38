/*
 * Adapter delegate that shows every BaseButtonCell in a list of Cell items as an inflated
 * single-button row. It sets the button's label from the cell and sends each tap to the one
 * onClick callback given at construction.
 */
package com.seltafen.fitness.ui.genericDelegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericCells.BaseButtonCell
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

class BaseButtonDelegate(private val onClick: () -> Unit) : AbsListItemAdapterDelegate<BaseButtonCell, Cell, BaseButtonDelegate.BaseButtonViewHolder>() {
    /**
     * Each holder gets the delegate's onClick when it is created, so every button row fires the
     * same callback whatever cell it shows. bind sets the label and listener again on each rebind.
     */
    class BaseButtonViewHolder(itemView: View, private val onClick: () -> Unit) : RecyclerView.ViewHolder(itemView) {
        fun bind(buttonText : String) {
            itemView.findViewById<AppCompatButton>(R.id.button).apply {
                text = buttonText
                setOnClickListener {
                    onClick()
                }
            }
        }
    }

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int) =
            item is BaseButtonCell

    override fun onCreateViewHolder(parent: ViewGroup) =
            BaseButtonViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.single_button_delegate, parent, false)
            ,onClick)

    override fun onBindViewHolder(item: BaseButtonCell, holder: BaseButtonViewHolder, payloads: MutableList<Any>) {
            holder.bind(item.buttonText)
    }
}
