/*
 * Shows a list of Cell rows in a RecyclerView by handing each row to one of three delegates: plain
 * tiles, an add-tile row and tiles with an image. Their taps, text changes, edits, deletions and
 * selections go to the ItemButtonClick and OnTileItemEdited listeners. updateArray gives new
 * strings to the tile delegate and then redraws the list.
 */
package com.seltafen.fitness.ui.onboarding.adapter

import com.seltafen.fitness.modules.profile.onboarding.view.delegate.TileAddCellDelegate
import com.seltafen.fitness.modules.profile.onboarding.view.delegate.TileWithImageDelegate
import com.seltafen.fitness.modules.profile.onboarding.view.delegate.TilesDelegate
import com.seltafen.fitness.ui.cell.Cell
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class TileAdapter(
    onBoardingDelegateList: List<Cell>,
    itemClick: ItemButtonClick,
    onItemEdited: OnTileItemEdited

) : ListDelegationAdapter<List<Cell>>()
{

    /**
     * Only this delegate is kept in a field, because updateArray must reach it after construction.
     */
    private val tileDelegate =  TilesDelegate(
        onClick = itemClick::onItemClick,
        onTileItemEdited = onItemEdited::onItemEdited,
        onTitleItemDelete = itemClick::onItemDelete,
        onCurrentTileSelected  = itemClick::onCurrentTileSelected
    )


    init
    {
        delegatesManager.addDelegate(
            tileDelegate
        ).addDelegate(
            TileAddCellDelegate(
                onClick = itemClick::onItemAdd,
                onAddTextChanged = itemClick::onAddTextChanged
            ),
           ).addDelegate(TileWithImageDelegate(onClick = itemClick::onItemClick))

        // The caller's list is used as given, with no copy.
        items = onBoardingDelegateList
    }

    fun updateArray(arrayList : ArrayList<String>)
    {
        tileDelegate.getArrayData(arrayList = arrayList)
        // Rebinds every visible row because no single changed position is known.
        notifyDataSetChanged()
    }
    interface ItemButtonClick
    {
        fun onItemClick(position: Int, isUserAdded : Boolean)
        fun onItemAdd(value: String)
        fun onItemDelete(pos : Int)
        fun onCurrentTileSelected(pos : Int)
        fun onAddTextChanged(value: String)
    }

    interface OnTileItemEdited
    {
        fun onItemEdited(value: String ,pos: Int, oldValue: String)
    }

}
