/*
 * Shows one day's nutrition entries in a list and sends each tap to the matching screen. The day
 * is fixed by the weekDocReference, selectedDate and dayIndex arguments set in newInstance, and
 * these drive the view model's listCells LiveData. onResume asks the view model to refresh, and
 * onDestroy stops it. The same arguments Bundle is passed on to the category picker, the category
 * screen and the food detail screen, with extra keys added for each one.
 */
package com.seltafen.fitness.nutrition.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.AddCategoryCell
import com.seltafen.fitness.nutrition.FoodItemCell
import com.seltafen.fitness.nutrition.TitleCell
import com.seltafen.fitness.nutrition.activities.FoodDetailActivity
import com.seltafen.fitness.nutrition.activities.NutritionCategoryActivity
import com.seltafen.fitness.nutrition.adapters.NutritionDayAdapter
import com.seltafen.fitness.nutrition.vms.NutritionDayViewModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.repository.util.ConfigUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

class NutritionDayFragment : BaseFragment<NutritionDayViewModel>(), OnCellSelectListener {

    override fun getLayoutRes(): Int {
        return R.layout.fragment_nutrition_day
    }

    override val viewModel: NutritionDayViewModel by viewModel()

    override fun statusBarParsedColor(): Int? = ConfigUtils.getMealColor()

    override fun statusBarColor(): Int = R.color.nutirion_end_color

    /**
     * If there are no arguments, no LiveData is observed and the list stays empty. Missing keys
     * fall back to an empty string or to day index 0.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        val adapter = NutritionDayAdapter(this, this, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        val bundle = arguments
        if (bundle != null) {
            val weekDocReference = bundle.getString("weekDocReference", "")
            val selectedDate = bundle.getString("selectedDate", "")
            val dayIndex = bundle.getInt("dayIndex", 0)
            // Observing with viewLifecycleOwner ties updates to the view's lifetime, so a
            // recreated view registers a fresh observer instead of feeding a destroyed view.
            viewModel.listCells(weekDocReference, dayIndex, selectedDate)
                    .observe(viewLifecycleOwner, Observer {
                        adapter.update(it)
                    })
            // Keeps the recipes mediator active; the values themselves are not used here
            viewModel.recipesMediator.observe(viewLifecycleOwner, Observer {
            })
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.requestUpdate()
    }

    /**
     * The order of checks matters because AddCategoryCell and TitleCell are matched first. Every
     * remaining cell is treated as a FoodItemCell, so a cell of any other type makes the cast
     * throw.
     */
    override fun onCellSelected(cell: Cell) {
        if (cell is AddCategoryCell) {
            val bundle = this.arguments
            if (bundle != null) {
                // The picker receives this fragment's arguments, so it can pass the day's keys on
                // to NutritionCategoryActivity along with the chosen tag.
                NutritionCategoryPickerDialog.instance(bundle).show(parentFragmentManager, "tag")
            }

        } else if (cell is TitleCell) {
            val intent = Intent(activity, NutritionCategoryActivity::class.java)
            val bundle = this.arguments
            if (bundle != null) {
                // The tag is written into the fragment's own arguments, so it stays there for
                // later taps until it is overwritten.
                bundle.putString("tag", cell.tagKey)
                intent.putExtras(bundle)
            }
            startActivity(intent)
            activity?.overridePendingTransition(
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left
            )
        } else {

            val intent = Intent(activity, FoodDetailActivity::class.java)
            val bundle = this.arguments
            if (bundle != null) {
                // This reads from the same arguments Bundle that bundle refers to, which is known
                // to be non-null at this point.
                val selectedDate = requireArguments().getString("selectedDate", "")
                val foodCell = cell as FoodItemCell
                bundle.putParcelable("key_food_item", foodCell.food)
                bundle.putString("key_selected_date", selectedDate)
                bundle.putString("key_selected_category", foodCell.category)
                // Marks the detail screen as editing an existing entry. key_day_wise_index comes
                // from the view model for this particular food cell.
                bundle.putBoolean("key_is_update", true)
                bundle.putInt("key_day_wise_index", viewModel.getDayWiseIndex(foodCell))
                intent.putExtras(bundle)
            }

            startActivity(intent)
            activity?.overridePendingTransition(
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.stop()
    }


    companion object {
        fun newInstance(
                weekDocReference: String,
                selectedDate: String,
                dayIndex: Int
        ): NutritionDayFragment {
            val fragment =
                NutritionDayFragment()
            val bundle = Bundle()
            bundle.putString("weekDocReference", weekDocReference)
            bundle.putString("selectedDate", selectedDate)
            bundle.putInt("dayIndex", dayIndex)
            fragment.arguments = bundle
            return fragment
        }
    }
}
