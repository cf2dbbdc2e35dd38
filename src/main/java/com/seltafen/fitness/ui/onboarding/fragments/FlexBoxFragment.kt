/*
 * An onboarding step that shows selectable tiles in a centered, wrapping flexbox list and lets the
 * user add their own tiles through a text field. One shared `list` of cells backs the adapter.
 * sendData fills it once from the step's tile items, typed entries are appended as selected,
 * deletable cells, and clicks toggle or remove entries in place. Focus changes on the field swap
 * its outline through onAddMore, and a keyboard visibility callback refreshes the list when the
 * keyboard hides. sendData and the click callbacks use rvAdapter, which setAdapter creates during
 * viewInitialization.
 */
package com.seltafen.fitness.ui.onboarding.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView.OnEditorActionListener
import androidx.core.content.ContextCompat
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.cell.FlexAddCell
import com.seltafen.fitness.modules.profile.onboarding.cell.FlexCell
import com.seltafen.fitness.modules.profile.onboarding.model.OnBoardingResponse
import com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments.AbstractFlexBoxFragment
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.helper.KeyboardVisibilityDetector
import com.seltafen.fitness.ui.helper.KeyboardVisibilityListener
import com.seltafen.fitness.ui.onboarding.adapter.FlexBoxAdapter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import kotlinx.android.synthetic.main.flexbox_fragment.view.*

class FlexBoxFragment : AbstractFlexBoxFragment(), FlexBoxAdapter.FlexItemClicks,KeyboardVisibilityListener {

    private var currentFragmentIndex: Int? = 0
    private var isAddOtherSelected = false
    private var response: OnBoardingResponse.Steps? = null

    // Number of tiles that came from the step data. removeChangesOnSkip treats indexes below it as
    // original tiles and indexes from it upward as user-added cells.
    private var initialSize = 0
    private lateinit var layoutManager: FlexboxLayoutManager

    private lateinit var rvAdapter: FlexBoxAdapter

    private val list: MutableList<Cell> = mutableListOf()

    companion object {
        fun newInstance(currentFragmentIndex: Int): FlexBoxFragment {
            val fragment = FlexBoxFragment()
            val args = Bundle()
            args.putInt("currentFragmentIndex", currentFragmentIndex)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.flexbox_fragment
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        // The Elvis fallback only applies when no arguments bundle was set; a bundle without the
        // key yields 0.
        currentFragmentIndex = arguments?.getInt("currentFragmentIndex", 0) ?: currentFragmentIndex
        currentFragmentIndex?.let { getData(it) }

        setAdapter()

        // Losing focus sets the flag so onAddMore takes its reset branch: grey outline and cleared
        // text. Gaining focus normally finds the flag false, which gives the purple outline and
        // requests focus.
        requireView().etAddOther.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    isAddOtherSelected = true
                    onAddMore()
                } else {
                    onAddMore()
                }
            }

        requireView().etAddOther.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (!TextUtils.isEmpty(requireView().etAddOther.text.toString().trim())) {
                    addNewItem(requireView().etAddOther.text.toString())
                    requireView().etAddOther.text?.clear()
                }
            }
            // Returning false leaves the Done action unconsumed, so the editor's default handling
            // still runs after the item is added.
            false
        })
    }

    private fun setAdapter() {
        rvAdapter = FlexBoxAdapter(this)
        layoutManager = FlexboxLayoutManager(activity)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.CENTER

        requireView().rvFlexbox.layoutManager = layoutManager
        requireView().rvFlexbox.adapter = rvAdapter
    }



    override fun sendData(response: OnBoardingResponse.Steps) {
        this.response = response
        initialSize = response.tileData.Items.size

        // Registers this fragment for keyboard visibility callbacks each time step data arrives.
        activity?.let { KeyboardVisibilityDetector.setKeyboardVisibilityListener(it,this) }

        // Filling only an empty list keeps user additions and selections if sendData runs again,
        // although initialSize is still reset from the new response.
        if (list.isEmpty()) {
            response.tileData.Items.forEach {
                list.add(FlexCell(it.title))
            }
        }

        rvAdapter.setData(list)
    }

    private fun addNewItem(item: String) {
     // Inserting at list.size appends, so custom cells always follow the original tiles and can be
     // dropped by index.
     val i = list.size

        list.add(i, FlexCell(item, isSelected = true, cancelable = true))
        (list[i] as FlexCell).isSelected = true
        rvAdapter.notifyDataSetChanged()
    }

    // Acts as a two-state switch on isAddOtherSelected: when false it highlights and focuses the
    // field, and when true it clears the flag, restores the grey outline and empties the text.
    private fun onAddMore() {
        if (!isAddOtherSelected) {
            requireView().etAddOther.background =
                activity?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.round_purple_corners_white_body
                    )
                }
            requireView().etAddOther.requestFocus()

        } else {
            isAddOtherSelected = false
            requireView().etAddOther.background =
                activity?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.round_grey_corners_white_body
                    )
                }
            requireView().etAddOther.text?.clear()
        }
    }

    private fun clearEditText() {
        // Turning focusability off makes the focused field drop focus, which fires the focus
        // listener's reset branch. It is then re-enabled so the user can tap the field again.
        requireView().etAddOther.isFocusableInTouchMode = false
        requireView().etAddOther.isFocusable = false
        requireView().etAddOther.isFocusableInTouchMode = true
        requireView().etAddOther.isFocusable = true
        requireView().etAddOther.clearFocus()
        KeyboardUtil.hideKeyboard(activity)
    }

    override fun onItemClick(position: Int) {
        (list[position] as FlexCell).isSelected = !(list[position] as FlexCell).isSelected
        rvAdapter.notifyItemChanged(position)
        clearEditText()
    }

    override fun onDeleteItemClick(position: Int) {
        list.removeAt(position)
        rvAdapter.notifyItemRemoved(position)
    }

    fun removeChangesOnSkip() {


        // Example: with initialSize 3 and 5 cells, indexes 0 to 2 are deselected, and indexes 4
        // and then 3 are removed.
        for (i in 0 until initialSize) {
            (list[i] as FlexCell).isSelected = false
        }

        // Removing from the end downward keeps the indexes not yet visited valid.
        for (i in list.size - 1 downTo initialSize) {
            list.removeAt(i)
        }
        rvAdapter.notifyDataSetChanged()
    }

    override fun onPause() {
        clearEditText()
        super.onPause()
    }

    override fun onKeyboardVisibilityChanged(keyboardVisible: Boolean) {
        if(!keyboardVisible){
            // Only a trailing FlexAddCell is deselected. The whole list is redrawn either way.
            if(list[list.size -1] is FlexAddCell){
                (list[list.size -1] as FlexAddCell).isSelected = false
            }
            rvAdapter.notifyDataSetChanged()
        }

    }


}
