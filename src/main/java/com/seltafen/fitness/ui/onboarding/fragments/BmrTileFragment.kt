/*
 * Onboarding step that lists BMR options as selectable tiles and saves the chosen ones.
 * viewInitialization reads the step index from the arguments, loads tileData through getData,
 * fills the shared list with BmrTileCell entries once and binds it to the adapter. Adapter
 * callbacks change the buttonClicked flags in that list and report the selection state to the host
 * activity through OnDataSelected. saveDataToFirestore maps the selected cell positions back to
 * optionsList entries, passes them to the view model and tells the activity through OnDataUpdated.
 * The host activity must implement both interfaces, because it is cast to them directly.
 */
package com.seltafen.fitness.ui.onboarding.fragments

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.cell.BmrTileCell
import com.seltafen.fitness.modules.profile.onboarding.cell.TileAddCell
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataSelected
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataUpdated
import com.seltafen.fitness.modules.profile.onboarding.model.layoutModels.BmrModel
import com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments.AbstractBmrTileFragment
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.helper.KeyboardVisibilityDetector
import com.seltafen.fitness.ui.helper.KeyboardVisibilityListener
import com.seltafen.fitness.ui.onboarding.adapter.BmrTileAdapter
import com.seltafen.repository.data.BmrOptions
import kotlinx.android.synthetic.main.bmr_tile_fragment.*

class BmrTileFragment: AbstractBmrTileFragment(), BmrTileAdapter.ItemButtonClick,
    KeyboardVisibilityListener {
    private var currentFragmentIndex: Int? = 0

    companion object {
        fun newInstance(currentFragmentIndex : Int, isSkipping: Boolean = false) = BmrTileFragment().apply {
            arguments  = Bundle().apply {
                putInt("currentFragmentIndex", currentFragmentIndex)
                putBoolean("is_skipping", isSkipping)
            }
        }
    }


    lateinit var tileData: OnBoardingViewModel.BmrDataModel
    lateinit var rvAdapter: BmrTileAdapter
    val list = mutableListOf<Cell>()
    private var currentTilePos = 0

    private var value: MutableList<BmrOptions>? = mutableListOf()

    override fun getLayoutRes(): Int {
        return R.layout.bmr_tile_fragment
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        activity?.let { KeyboardVisibilityDetector.setKeyboardVisibilityListener(it, this) }
        // getInt with a default never returns null, so tileData is always assigned before setData
        // reads this lateinit field.
        currentFragmentIndex = arguments?.getInt("currentFragmentIndex", 0)

        currentFragmentIndex?.let {
            tileData = getData(it)
        }
        (activity as OnDataSelected).onDataSelected(false)
        setData()
        checkIsDataSelected()
        finalizeKeyboardState()
    }

    private fun finalizeKeyboardState() {
        val isSkipping = arguments?.getBoolean("is_skipping", false) ?: false
        // The flag is removed after it is read, so a later view recreation hides the keyboard even
        // if this step was first opened while skipping.
        arguments?.remove("is_skipping")
        if (!isSkipping) {
            KeyboardUtil.alwaysHideKeyboard(activity)
        }
    }

    private fun setData(){
        // The list is built only when empty, so tile selections kept by this fragment instance
        // survive a view recreation.
        if (list.isEmpty()) {
            if (tileData.optionsList != null) {
                for (i in tileData.optionsList!!.indices) {

                    tileData.optionsList?.getOrNull(i)?.let { option ->

                        val options = BmrModel(option.text, tileData.valueList?.getOrNull(0)?.id == option.id, bmrOption = option)

                        // Cells are added in optionsList order, and saveDataToFirestore reads
                        // optionsList by cell index.
                        list.add(
                            BmrTileCell(
                                options,
                                tileData.valueList?.getOrNull(0)?.id == option.id,
                                true
                            )
                        )
                    }


                }
            }
        }
        rvAdapter = BmrTileAdapter(list, this)
        rvTile.layoutManager = LinearLayoutManager(activity,RecyclerView.VERTICAL,false)
        rvTile.adapter = rvAdapter
        tvHeader.text = tileData.title
    }

    // Reports true at the first selected tile and stops; otherwise it reports false, and an empty
    // list makes no call at all.
    private fun checkIsDataSelected() {
        list.forEach {
            if (it is BmrTileCell) {
                if (it.buttonClicked) {
                    (activity as OnDataSelected).onDataSelected(true)
                    return
                }
            }
            (activity as OnDataSelected).onDataSelected(false)
        }
    }

    // Single selection: only the cell at position ends up with buttonClicked set to true.
    override fun onItemClick(position: Int, isUserAdded: Boolean) {
        for (i in list.indices){
            if (list[i] is BmrTileCell)
                (list[i] as BmrTileCell).buttonClicked = i == position
        }

        rvAdapter.updateArray(list)
        checkIsDataSelected()
    }


    // Toggles only the tile at pos and leaves the others unchanged, so several tiles can be
    // selected through this path.
    override fun onCurrentTileSelected(pos: Int) {
        currentTilePos = pos
        (list[pos] as BmrTileCell).buttonClicked = !(list[currentTilePos] as BmrTileCell).buttonClicked
        rvAdapter.notifyItemChanged(currentTilePos)
    }

    override fun onKeyboardVisibilityChanged(keyboardVisible: Boolean) {
        if (!keyboardVisible) {
            // When the keyboard closes, a trailing TileAddCell is deselected and redrawn.
            if (list.isNotEmpty() && list.last() is TileAddCell) {
                val lastCell = list.last() as TileAddCell
                lastCell.isSelected = false

                rvAdapter.notifyItemChanged(list.size - 1)
            }
        }
    }

    fun saveDataToFirestore(){
        // The field is cleared on each call, so repeated saves do not add the same options twice.
        value?.clear()
        list.forEachIndexed { index, cell ->
            if (cell is BmrTileCell) {
                if (cell.buttonClicked) {

                    tileData.optionsList?.get(index)?.let { value?.add(it) }
                }
            }
        }

        // The toast does not stop the method: value stays non-null, so an empty selection is still
        // saved and the flow still advances.
        if (value == null || value!!.isEmpty()) {
            showToast(getString(R.string.please_enter_something))
        }

        value?.let {

            viewModel.saveOnboardingBMRValuesToFirestore(tileData.id, ArrayList(it))
            startNext()
        }
    }

    private fun startNext(){
        (activity as OnDataUpdated).setOnDataUpdated()
    }
}
