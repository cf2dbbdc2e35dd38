package com.seltafen.fitness.modules.profile.view.delegate.profileQuestionnaire

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.profile.cell.profilequestionnairecell.DeleteAccountCell
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

/**
 * The "delete account" row at the end of the profile answers; a tap hands the cell to the
 * listener, which starts the confirmation flow.
 */
class DeleteAccountDelegate(private val cellClickListener: OnCellClickListner) :
    AbsListItemAdapterDelegate<DeleteAccountCell, Cell, DeleteAccountDelegate.DeleteAccountViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup): DeleteAccountViewHolder =
        DeleteAccountViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.cell_delete_account, parent, false)
        )

    override fun isForViewType(item: Cell, items: MutableList<Cell>, position: Int): Boolean =
        item is DeleteAccountCell

    override fun onBindViewHolder(item: DeleteAccountCell, holder: DeleteAccountViewHolder, payloads: MutableList<Any>) {
        holder.itemView.findViewById<View>(R.id.tvDeleteAccount).setOnClickListener {
            cellClickListener.onCellClick(item)
        }
    }

    class DeleteAccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
