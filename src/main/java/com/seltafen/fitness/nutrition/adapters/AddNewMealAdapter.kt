/*
 * Drives a new-meal form with delegates for text inputs, a custom meal header, spinner inputs and
 * line separators. It is fed from the list of cells given at construction. Spinner choices are
 * forwarded to CellClickListener, and other form edits go to FormCellListener.
 */
package com.seltafen.fitness.nutrition.adapters

import com.seltafen.fitness.nutrition.delegates.CustomMealHeaderDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericDelegates.CellFormInputDelegate
import com.seltafen.fitness.ui.genericDelegates.CellFormInputSpinnerDelegate
import com.seltafen.fitness.ui.genericDelegates.FormCellListener
import com.seltafen.fitness.ui.genericDelegates.LineSeperatorDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class AddNewMealAdapter(
    modelList: List<Cell>,
    onSpinnerItemClick: CellClickListener,
    formCellListener: FormCellListener
) : ListDelegationAdapter<List<Cell>>() {

    init {

        // The spinner delegate gets a method reference to onItemClick and null as its second
        // argument. Cells that no delegate accepts cannot be shown.
        delegatesManager
            .addDelegate(CellFormInputDelegate(formCellListener))
            .addDelegate(CustomMealHeaderDelegate())
            .addDelegate(
                CellFormInputSpinnerDelegate(
                    onSpinnerItemClick::onItemClick,
                    null,
                    formCellListener
                )
            )
            .addDelegate(LineSeperatorDelegate())

        setItems(modelList)
    }

    interface CellClickListener {
        /**
         * Receives the chosen text, the spinner's cell and that cell's adapter position.
         */
        fun onItemClick(selectedText: String, cell: Cell, position: Int)
    }
}
