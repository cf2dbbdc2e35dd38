/*
 * Shows a form for creating a custom food, either blank or filled from a UserFoodItemWrap passed
 * in the arguments, and hands the saved result back to the hosting activity. The view model builds
 * the cell list, AddNewMealAdapter renders it, and this fragment receives spinner picks through
 * onItemClick and edits through onTextChange. Each edit keeps two derived rows current: calories
 * from protein, fat and carbs, and the nutrition header text from serving size, value and unit.
 * Rows are found by AddNewMealItems ordinals, so the cell list must keep that order and those cell
 * types or the casts fail. On save the cells pass two empty checks, go to the view model, and the
 * food path and macros are returned through setResult before the fragment pops.
 */
package com.seltafen.fitness.nutrition.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.model.AddNewMealItems
import com.seltafen.fitness.nutrition.CustomMealHeaderCell
import com.seltafen.fitness.nutrition.adapters.AddNewMealAdapter
import com.seltafen.fitness.nutrition.vms.CustomMealViewModel
import com.seltafen.fitness.support.common.Result
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.fitness.ui.genericCells.UserInputCellSpinner
import com.seltafen.fitness.ui.genericDelegates.FormCellListener
import com.seltafen.fitness.utils.EditTextValidator
import com.seltafen.repository.components.UserFoodItemWrap
import com.seltafen.repository.data.UserFoodItem
import com.seltafen.repository.util.UnitUtils
import org.koin.android.ext.android.inject

/**
 * Passed to the adapter as both its click listener and its form listener, so all spinner picks and
 * text changes from the rows come back here.
 */
class AddNewMealFragment : BaseFragment<CustomMealViewModel>(), AddNewMealAdapter.CellClickListener,
    FormCellListener {

    lateinit var  btBack      : AppCompatImageView
    lateinit var  headerText : AppCompatTextView
    /**
     * Stays null until viewInitialization runs; later callbacks use safe calls on it.
     */
    var rvAdapterAddNew : AddNewMealAdapter? = null

    override val viewModel: CustomMealViewModel by inject()
    /**
     * Reassigned from the adapter's items on every text change, so the ordinal lookups below
     * always read the list the adapter is showing.
     */
    var addItemList: List<Cell> = arrayListOf()
    /**
     * Set from the name spinner in onItemClick and sent to viewModel.update on save.
     */
    var servingText: String
    var servingUnitText: String

    /**
     * The defaults match the first spinner choices, so saving without touching either spinner
     * still gives a serving name and unit. servingUnitText always holds a UnitMap value, both
     * before and after a unit pick.
     */
    init {
        servingText = "Teaspoon"
        servingUnitText = UnitUtils.UnitMap.MEAL_VOLUME.value
    }

    override fun getLayoutRes() = R.layout.fragment_add_new_meal

    companion object {

        /**
         * A null isEditMode is stored as false, and the wrap is written only when one is given, so
         * readers must handle a missing USER_MEAL.
         */
        fun newInstance(isEditMode: Boolean?, userFoodItemWrap: UserFoodItemWrap?) : AddNewMealFragment {

            val fragment = AddNewMealFragment()
            val bundle = Bundle()
            bundle.putBoolean(IS_EDIT_MODE, isEditMode ?: false)
            userFoodItemWrap?.let {
                bundle.putParcelable(USER_MEAL, it)
            }
            fragment.arguments = bundle
            return fragment
        }

        const val USER_MEAL = "user_meal_wrap"
        const val IS_EDIT_MODE = "is_edit_mode"
        /**
         * Keys for the result intent extras built in saveMealData.
         */
        const val UPDATED_FOOD_PATH = "updated_food_path"
        const val UPDATED_FOOD_MACROS = "updated_food_macros"
    }


    override fun viewInitialization(rootView: View) {
        super.viewInitialization(rootView)
        headerText = requireView().findViewById<View>(R.id.topHeader)
            .findViewById<AppCompatTextView>(com.phytgurl.app.R.id.tvHeaderText)
        headerText.text = getString(R.string.addFoodTitle)

        // Edit labels follow whether a wrap is present, not the IS_EDIT_MODE flag; saveMealData
        // uses the flag to pick the update path.
        arguments?.getParcelable<UserFoodItemWrap>(USER_MEAL)?.let { userFoodItemWrap ->
            addItemList = viewModel.cells(userFoodItemWrap)
            headerText.text = getString(R.string.editFoodTitle)
            requireView().findViewById<AppCompatButton>(R.id.btn_add_new_item).text =
                getString(R.string.update)
        } ?: run {
            addItemList = viewModel.cells(null)
        }
        rvAdapterAddNew = AddNewMealAdapter(
            addItemList,
            this@AddNewMealFragment,
            this@AddNewMealFragment
        )
        // Vertical list; the same RecyclerView is looked up once per property.
        requireView().findViewById<RecyclerView>(R.id.rvItems)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.rvItems)?.adapter = rvAdapterAddNew
        requireView().findViewById<RecyclerView>(R.id.rvItems)?.isNestedScrollingEnabled = true

        // EditTextValidator runs first, then checkEmptyValues inside saveMealData; either failing
        // shows the same toast. The non-null assertion holds because the adapter is assigned just
        // above.
        requireView().findViewById<AppCompatButton>(R.id.btn_add_new_item).setOnClickListener {
            if (EditTextValidator.checkNullInput(requireContext(), rvAdapterAddNew!!)) {
                val list = rvAdapterAddNew?.items ?: emptyList()
                saveMealData(list)
            } else {
                showToast(getString(R.string.all_fields_text))
            }
        }
        // Both views sit inside the included topHeader layout, so they are found through it rather
        // than from the root.
        btBack = requireView().findViewById<View>(R.id.topHeader)
            .findViewById<AppCompatImageView>(com.phytgurl.app.R.id.ivClose)
        btBack.visibility = View.VISIBLE
        headerText.visibility = View.VISIBLE
        btBack.setImageResource(R.drawable.back)
        btBack.setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    /**
     * Only spinner rows change fields here; a pick on any other row, or on a spinner with another
     * key, is ignored.
     */
    override fun onItemClick(selectedText: String, cell: Cell, position: Int) {
        if (cell is UserInputCellSpinner) {
            when (cell.key) {
                getString(R.string.name) -> {
                    servingText = selectedText
                }

                getString(R.string.unit) -> {
                    when (selectedText) {
                        // The spinner shows suffix text, so the pick is matched back to its
                        // UnitMap entry and the stored value is that entry's value; an unmatched
                        // suffix leaves servingUnitText unchanged.
                        UnitUtils.getUnitSuffix(UnitUtils.UnitMap.MEAL_VOLUME) -> {
                            servingUnitText = UnitUtils.UnitMap.MEAL_VOLUME.value
                        }

                        UnitUtils.getUnitSuffix(UnitUtils.UnitMap.MEAL_WEIGHT) -> {
                            servingUnitText = UnitUtils.UnitMap.MEAL_WEIGHT.value
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the cells in list order and returns false at the first text cell that is null or
     * blank. Cells that are neither text nor spinner rows are not checked.
     */
    private fun checkEmptyValues(list: List<Cell>): Boolean {
        list.forEach { cell ->
            when (cell) {
                is UserInputCell -> {
                    if (cell.value.isNullOrBlank()) {
                        return false
                    }
                }

                is UserInputCellSpinner -> {
                    // The name spinner is matched ignoring case and skipped. Any other spinner
                    // with no value is marked with showError and its row is redrawn so the error
                    // shows.
                    if (!cell.key.equals(getString(R.string.name), true)) {
                        if (cell.value.isNullOrEmpty()) {
                            cell.showError = true
                            rvAdapterAddNew?.notifyItemChanged(list.indexOf(cell))
                        }
                        return !cell.value.isNullOrBlank()
                    }
                }

                else -> {}
            }
        }

        return true
    }

    /**
     * Reads both arguments again rather than caching them, so it always matches what newInstance
     * stored.
     */
    private fun saveMealData(list: List<Cell> ) {

        val userFoodItemWrap = arguments?.getParcelable<UserFoodItemWrap>(USER_MEAL)
        val isEditMode = arguments?.getBoolean(IS_EDIT_MODE, false) ?: false
        if (checkEmptyValues(list)) {
            // A new item takes the wrap returned by the view model. In edit mode the wrap from the
            // arguments is passed in and is then the one whose path and macros are returned.
            val updatedUserFoodItemWrap = if (!isEditMode) {
                viewModel.update(list, servingText, servingUnitText)
            } else {
                userFoodItemWrap?.let { viewModel.update(it, list, servingText, servingUnitText) }
                userFoodItemWrap
            }
            // Without an attached activity no result is set, but the keyboard call and back press
            // still run with a null activity.
            activity?.let {

                val intent = Intent()
                intent.putExtra(
                    UPDATED_FOOD_PATH,
                    updatedUserFoodItemWrap?.remotePath
                )
                intent.putExtra(
                    UPDATED_FOOD_MACROS,
                    updatedUserFoodItemWrap?.foodItem?.macros
                )
                it.setResult(Activity.RESULT_OK, intent)
            }
            KeyboardUtil.hideKeyboard(activity)
            // Leaves the form by simulating back once the result is set.
            activity?.onBackPressed()

        } else {
            showToast(getString(R.string.all_fields_text))
        }
    }

    /**
     * Shows a success toast and leaves the screen; the passed result is not read.
     */
    fun onSuccessUpdateAddedMeal(viewData: Result.Success<Pair<String, UserFoodItem>>) {
        showToast(getString(R.string.toast_update_successful))
        activity?.onBackPressed()
    }

    /**
     * Re-enables the add button so the user can try saving again.
     */
    fun onError() {
        requireView().findViewById<AppCompatButton>(R.id.btn_add_new_item)?.isEnabled = true
    }

    /**
     * Which row changed is told apart by the cell's key, compared with string resources, and by
     * the cell's class.
     */
    override fun onTextChange(s: String, cell: Cell) {

        addItemList = rvAdapterAddNew?.items ?: emptyList()

        if (cell is UserInputCell) {
            if (cell.key == getString(R.string.size)) {
                updateNutritionInfo()
                // The refresh is posted so it runs after the current text callback, since
                // RecyclerView rejects change notices while it is computing a layout.
                requireView().findViewById<RecyclerView>(R.id.rvItems).post {
                    rvAdapterAddNew?.notifyItemChanged(AddNewMealItems.NUTRITION_HEADER.ordinal)
                }
            } else if (cell.key != getString(R.string.calories)) {
                // Empty macro fields count as "0", so calories can be worked out while only some
                // of protein, fat and carbs are filled in. The calories row itself, rebound with
                // the result, does not start another round.
                val proteinDouble =
                    ((addItemList[AddNewMealItems.PROTEIN.ordinal] as UserInputCell).value.takeUnless { it.isNullOrEmpty() }
                        ?: "0")
                val fatDouble =
                    ((addItemList[AddNewMealItems.FAT.ordinal] as UserInputCell).value.takeUnless { it.isNullOrEmpty() }
                        ?: "0")
                val carbsDouble =
                    ((addItemList[AddNewMealItems.CARBS.ordinal] as UserInputCell).value.takeUnless { it.isNullOrEmpty() }
                        ?: "0")
                // 4 kcal per gram of carbs and protein, 9 kcal per gram of fat
                val calories =
                    ((carbsDouble.localeDouble() + proteinDouble.localeDouble()) * 4) + (fatDouble.localeDouble() * 9)

                (addItemList[AddNewMealItems.CALORIES.ordinal] as UserInputCell).value =
                    if (calories <= 0.0) "" else
                        calories.format(1)
                // With protein 10, fat 5 and carbs 20 the sum is (20 + 10) * 4 + 5 * 9 = 165; with
                // all three empty it is 0 and the calories field is cleared rather than showing
                // zero.
                requireView().findViewById<RecyclerView>(R.id.rvItems).post {
                    rvAdapterAddNew?.notifyItemChanged(AddNewMealItems.CALORIES.ordinal)
                }
            }
        } else if (cell is UserInputCellSpinner) {
            // The name spinner's value is part of the header text, so the header is rebuilt and
            // redrawn.
            if (cell.key == getString(R.string.name)) {
                updateNutritionInfo()
                rvAdapterAddNew?.notifyItemChanged(AddNewMealItems.NUTRITION_HEADER.ordinal)
            } else if (cell.key == getString(R.string.unit)) {
                // Copies the chosen unit onto the serving size cell as its unit label, then
                // redraws that row and the one after it.
                val unit = (addItemList[AddNewMealItems.SERVING_UNIT.ordinal] as UserInputCellSpinner).value
                (addItemList[AddNewMealItems.SERVING_SIZE.ordinal] as UserInputCell).units = unit.toString()
                updateNutritionInfo()
                rvAdapterAddNew?.notifyItemRangeChanged(AddNewMealItems.SERVING_SIZE.ordinal, 2)
            }
        }
    }


    /**
     * A null serving size leaves the header as it was; a blank one clears it. Otherwise the header
     * is filled from the nutrition_per_serving string with the serving value, the size and the
     * unit. The caller must redraw the header row afterwards.
     */
    private fun updateNutritionInfo() {
        (addItemList[AddNewMealItems.SERVING_SIZE.ordinal] as UserInputCell).value
            ?.let { servingSize ->
                if (servingSize.isNotBlank()) {
                    val perServingValue =
                        (addItemList[AddNewMealItems.SERVING_VALUE.ordinal] as UserInputCellSpinner).value
                    val perServingUnit =
                        (addItemList[AddNewMealItems.SERVING_UNIT.ordinal] as UserInputCellSpinner).value
                    val desc = getString(
                        R.string.nutrition_per_serving,
                        perServingValue,
                        servingSize,
                        perServingUnit
                    )
                    (addItemList[AddNewMealItems.NUTRITION_HEADER.ordinal] as CustomMealHeaderCell).desc =
                        desc
                } else {
                    (addItemList[AddNewMealItems.NUTRITION_HEADER.ordinal] as CustomMealHeaderCell).desc = ""
                }
            }
    }

    /**
     * Keyboard next and image taps need no handling on this form.
     */
    override fun onKeyboardNextClicked(position: Int, cell: UserInputCell) {}
    override fun onImageClicked(cell: Cell) {}
}
