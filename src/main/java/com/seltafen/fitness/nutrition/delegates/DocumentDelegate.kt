/*
 * Renders a recipe document attachment as a row in a RecyclerView list of Cell items, using the
 * AdapterDelegates library. The delegate claims DocumentCell items and inflates
 * card_food_item_document, and its inner holder reads the delegate's AddFoodListener. bind sets
 * the file name, chooses the icon and type label by comparing documentType with the LINK value,
 * and forwards container clicks to onFoodDocumentClick.
 */
package com.seltafen.fitness.nutrition.delegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.DocumentCell
import com.seltafen.fitness.nutrition.adapters.FoodDetailAdapter
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.data.RecipeDocumentType
import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate
import java.util.Locale

/**
 * The listener is read by the inner holder for every bound row.
 */
class DocumentDelegate(val listener: FoodDetailAdapter.AddFoodListener) :
    AbsListItemAdapterDelegate<DocumentCell, Cell, DocumentDelegate.DocumentCardViewHolder>() {
    override fun isForViewType(
        item: Cell,
        items: MutableList<Cell>,
        position: Int
    ): Boolean {
        return item is DocumentCell
    }

    override fun onCreateViewHolder(parent: ViewGroup): DocumentCardViewHolder {
        return DocumentCardViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.card_food_item_document, parent, false)
        )
    }

    override fun onBindViewHolder(
        item: DocumentCell,
        holder: DocumentCardViewHolder,
        payloads: MutableList<Any>,
    ) {
        // Payloads are ignored, so each bind sets every field again.
        holder.bind(item)
    }

    inner class DocumentCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(cell: DocumentCell) {
            itemView.findViewById<AppCompatTextView>(R.id.tv_fileName).apply {
                text =
                    if (cell.documentTitle.isEmpty()) {
                        itemView.context.getString(R.string.viewDetails)
                    } else {
                        cell.documentTitle
                    }
            }

            // The click is attached to cl_container rather than to itemView.
            itemView.findViewById<ConstraintLayout>(R.id.cl_container).setOnClickListener {
                listener.onFoodDocumentClick(cell)
            }

            itemView.findViewById<AppCompatImageView>(R.id.ivAttachmentType)
                .apply {
                    // Only the LINK value selects the link icon; any other documentType, including
                    // values not in RecipeDocumentType, gets the PDF icon.
                    setImageResource(if (cell.documentType == RecipeDocumentType.LINK.value) R.drawable.ic_link else R.drawable.ic_pdf_small_red)
                }
            itemView.findViewById<AppCompatTextView>(R.id.tvTitle).apply {
                // The same two-way test is used here, so every non-LINK type is labelled with
                // FILE's display name, uppercased in the default locale.
                text =
                    if (cell.documentType == RecipeDocumentType.LINK.value)
                        RecipeDocumentType.LINK.displayName.uppercase(Locale.getDefault()) else RecipeDocumentType.FILE.displayName.uppercase(Locale.getDefault())
            }
        }
    }
}
