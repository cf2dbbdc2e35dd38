/*
 * Builds a form list for a body fat calculation from four delegates. The first delegate's
 * selections and the button click go to BodyFatCellListener, which the height delegate also
 * receives directly. FormCellListener is shared by the spinner delegate and the input delegate.
 * Callers locate an input cell by key with getIndexOf and then insert or remove rows at positions
 * in the backing mutable list. Each insert or remove sends a per-item notification so the
 * RecyclerView can animate that row alone.
 */
package com.seltafen.fitness.ui.onboarding.adapter

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.fitness.ui.genericDelegates.BaseButtonDelegate
import com.seltafen.fitness.ui.genericDelegates.CellFormInputSpinnerDelegate
import com.seltafen.fitness.ui.genericDelegates.FormCellListener
import com.seltafen.fitness.ui.onboarding.delegate.BodyFatCellInputDelegate
import com.seltafen.fitness.ui.onboarding.delegate.HeightSpinnerDelegate
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class BodyFatCalculatorAdapter(
    modelList: MutableList<Cell>,
    bodyFatCellListener: BodyFatCellListener,
    formCellListener: FormCellListener
) : ListDelegationAdapter<MutableList<Cell>>() {

    init {
        delegatesManager
            .addDelegate(CellFormInputSpinnerDelegate({ selectedText, cell, position ->
                bodyFatCellListener.onItemClick(
                    selectedText,
                    cell,
                    position
                )
            }, null, formCellListener))
            .addDelegate(HeightSpinnerDelegate(bodyFatCellListener))
            .addDelegate(BodyFatCellInputDelegate(formCellListener))
            .addDelegate(BaseButtonDelegate(onClick = { bodyFatCellListener.onButtonClicked() }))

        // The list must be set here, because every helper below dereferences items with !!.
        setItems(modelList)
    }

    /**
     * Scans in list order and returns the position of the first UserInputCell whose key matches.
     * It returns -1 when there is no match or the list is empty.
     */
    fun getIndexOf(key: String): Int {
        for (cell in items!!) {
            if (cell is UserInputCell && cell.key.equals(key)) {
                return items!!.indexOf(cell)
            }
        }
        return -1;
    }

    /**
     * The index must be from 0 to the current size, otherwise add throws. For example, with 3
     * items, index 3 appends at the end.
     */
    fun addAtIndex(index: Int, cell: Cell) {
        items!!.add(index, cell)
        notifyItemInserted(index)
    }

    fun removeIndexOf(index: Int) {
        // An index at or past the end is ignored. With 3 items, removeIndexOf(3) does nothing.
        if(items!!.size > index) {
            items!!.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    interface BodyFatCellListener {
        fun onItemClick(selectedText: String, cell: Cell, position: Int)
        fun onButtonClicked()
    }

}
