/*
 * Shows the option tiles of a tile question through two delegates, one for option tiles and one
 * for the add-tile row. Callers push a whole new list, and the listeners are passed on to the
 * delegates.
 */
package com.seltafen.fitness.questionaire

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.seltafen.repository.data.OptionCell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

/**
 * Option tiles of a tile question, followed by the add-tile row when the question takes user text.
 */
class TileQuestAdapter(
    addTileListener: AddTileListener,
    onCellClickListner: OnCellClickListner,
    tileQuestListener: TileQuestListener
) : ListDelegationAdapter<MutableList<Cell>>() {

    init {
        delegatesManager.addDelegate(TileQuestDelegate(onCellClickListner, tileQuestListener))
            .addDelegate(AddTileDelegate(addTileListener))
        // Starts empty until update supplies the cells.
        items = mutableListOf()
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show at the
     * next notify.
     */
    fun update(list: MutableList<Cell>) {
        items = list
        notifyDataSetChanged()
    }

    interface AddTileListener {
        fun onAddClicked()
        fun onItemAdded(text: String)
    }

    /**
     * Handed to TileQuestDelegate, which decides when onDelete fires.
     */
    interface TileQuestListener {
        fun onDelete(optionCell: OptionCell)
    }
}
