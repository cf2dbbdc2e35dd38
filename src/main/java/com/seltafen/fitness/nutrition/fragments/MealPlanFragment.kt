/*
 * Shows one day's meal plan or supplement list in a RecyclerView, configured entirely by the
 * arguments that newInstance writes. viewInitialization reads those arguments, observes either the
 * supplement cells or the day's data followed by its food cells, and sets the bottom button to one
 * of two modes. In add mode the button pushes a copy of this fragment in save mode; in save mode
 * it saves the day and finishes the activity. Tapping a food cell opens FoodDetailActivity for a
 * result, which onActivityResult hands back to the view model, while supplement taps open a
 * details fragment.
 */
package com.seltafen.fitness.nutrition.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.FoodItemCell
import com.seltafen.fitness.nutrition.SupplementItemCell
import com.seltafen.fitness.nutrition.activities.FoodDetailActivity
import com.seltafen.fitness.nutrition.activities.RC_FOOD_DETAILS
import com.seltafen.fitness.nutrition.adapters.FoodListAdapter
import com.seltafen.fitness.nutrition.adapters.MealPlanAdapter
import com.seltafen.fitness.nutrition.vms.MealPlanViewModel
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.repository.data.Food
import kotlinx.android.synthetic.main.fragment_suggest_meal.*
import org.koin.android.ext.android.inject

class MealPlanFragment : BaseFragment<MealPlanViewModel>(),
    FoodListAdapter.OnCellActionListener, FoodListAdapter.AddRemoveMealListener {

    override val viewModel: MealPlanViewModel by inject()

    override fun getLayoutRes() = R.layout.fragment_suggest_meal

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // The fragment is passed twice because it serves as both the cell action listener and the
        // add/remove listener.
        val foodListAdapter = MealPlanAdapter(this, this)
        listSuggestedMeal?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        listSuggestedMeal?.adapter = foodListAdapter
        val args = this.arguments
        if (args != null) {
            // Missing keys fall back to empty strings, 0 or false, so the key names here must
            // match those written in newInstance.
            var refPath = args.getString("weekDocReference", "")
            val date = args.getString("selectedDate", "")
            val dayIndex = args.getInt("dayIndex", 0)
            val isSupplements = args.getBoolean("key_is_supplement", false)
            val canAddMeal = args.getBoolean("key_can_add", false)

            textTodayDate.text = DateHelper.getFormattedDate(
                date,
                getString(R.string.today),
                getString(R.string.yesterday)
            )

            if (isSupplements) {
                viewModel.supplementCells(refPath, dayIndex).observe(viewLifecycleOwner,
                    Observer {
                        foodListAdapter.update(it)
                    })
            } else {
                // The food cells are observed only from inside the dayWise callback, so the list
                // starts loading once the day's data has emitted.
                viewModel.dayWise(date).observe(viewLifecycleOwner, Observer {
                    viewModel.cells(refPath, dayIndex).observe(viewLifecycleOwner,
                        Observer {
                            // Whenever the food list emits, this hides the button for an empty
                            // list and shows it otherwise, replacing the visibility set below.
                            Visibility(it.isNotEmpty(), addMealBtn)
                            foodListAdapter.update(it)
                        })
                })
            }

            // The callback ignores the value; registering it keeps this LiveData active for the
            // lifetime of the view.
            viewModel.recipesMediator.observe(viewLifecycleOwner, Observer {})

            // Supplement lists never show the button; for food lists this is only the starting
            // state.
            Visibility(!isSupplements, addMealBtn)

            // With canAddMeal true the button reads save, and a click saves the day and closes the
            // activity; with false it reads add and opens an editable copy.
            addMealBtn.text = getString(if (canAddMeal) R.string.save else R.string.add)
            addMealBtn.setOnClickListener {
                if (canAddMeal) {
                    viewModel.saveDayWise()
                    getActivity()?.finish()
                } else {
                    openMealPlan()
                }
            }
        }

        view.findViewById<View>(com.phytgurl.app.R.id.backButton).setOnClickListener {
            getActivity()?.onBackPressed()
        }
    }

    /**
     * Copies the current arguments into a new instance with canAdd forced to true, so the pushed
     * fragment starts in save mode.
     */
    fun openMealPlan() {
        val bundle = this.arguments
        if (bundle != null) {
            var refPath = bundle.getString("weekDocReference", "")
            val date = bundle.getString("selectedDate", "")
            val dayIndex = bundle.getInt("dayIndex", 0)
            val isSupplements = bundle.getBoolean("key_is_supplement", false)
            addFragments(
                requireActivity() as BaseActivity<*>,
                newInstance(refPath, date, dayIndex, isSupplements, true),
                R.id.main_content, true, false, true, true
            )
        }
    }

    /**
     * Time of the last accepted tap, in milliseconds since boot, used to debounce onCellSelected.
     */
    private var lastClickTime = 0L
    override fun onCellSelected(cell: Cell) {
        // Ignore clicks within a second of the previous one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        // Only accepted taps update this. For example, taps at 5000 and 5600 ms leave it at 5000,
        // so the second tap is dropped, and a tap at 6100 ms is accepted.
        lastClickTime = SystemClock.elapsedRealtime()
        if (cell is FoodItemCell) {
            if (cell.food != null) {
                val intent = Intent(getActivity(), FoodDetailActivity::class.java)
                // The food, date and category are written into this fragment's own arguments
                // bundle, so they remain there after the intent is built; if there are no
                // arguments, the intent carries no extras.
                val bundle = this.arguments
                if (bundle != null) {
                    bundle.putParcelable("key_food_item", cell.food)
                    bundle.putString("key_selected_date", viewModel.selectedDay)
                    bundle.putString("key_selected_category", cell.category)
                    intent.putExtras(bundle)
                }
                // The same request code RC_FOOD_DETAILS is matched in onActivityResult to accept
                // the food returned from the detail screen.
                startActivityForResult(intent, RC_FOOD_DETAILS)
                activity?.overridePendingTransition(
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left
                )
            }
        } else if (cell is SupplementItemCell) {
            // Supplement cells without a remote path do nothing when tapped.
            val path = cell.recipeWrap?.remotePath
            if (path != null) {
                addFragments(
                    requireActivity() as BaseActivity<*>,
                    com.seltafen.fitness.nutrition.fragments.SupplementDetailsFragment.newInstance(
                        path
                    ),
                    R.id.main_content, true, true, false, true
                )
            }
        }
    }

    /**
     * Only food cells are forwarded; any other cell type is ignored.
     */
    override fun onItemAdded(cell: Cell) {
        if (cell is FoodItemCell) {
            viewModel.addFoodItem(cell)
        }
    }

    override fun onItemRemoved(cell: Cell) {
        if (cell is FoodItemCell) {
            viewModel.removeFoodItem(cell)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, results for other request codes and results without a food extra are
        // ignored; the category may be null.
        if (requestCode == RC_FOOD_DETAILS && resultCode == Activity.RESULT_OK) {
            data?.let {
                val parcelableExtra: Food? = it.getParcelableExtra("key_food_item")
                if (parcelableExtra != null) {
                    val category = it.getStringExtra("key_selected_category")
                    viewModel.addFoodFromDetails(parcelableExtra, category)
                }
            }
        }
    }

    /**
     * Long presses have no effect here.
     */
    override fun onCellLongPress(cell: Cell) {

    }


    companion object {
        /**
         * These keys are also read as string literals in viewInitialization and openMealPlan.
         */
        const val CAN_ADD = "key_can_add"
        const val IS_SUPPLEMENT = "key_is_supplement"

        /**
         * By default the fragment shows food rather than supplements and starts in add mode rather
         * than save mode.
         */
        fun newInstance(weekDocReference: String, date: String, dayIndex: Int, isSupplement: Boolean = false, canAdd: Boolean = false) =
            MealPlanFragment().apply {
                arguments = Bundle().apply {
                    putString("weekDocReference", weekDocReference)
                    putString("selectedDate", date)
                    putInt("dayIndex", dayIndex)
                    putBoolean(IS_SUPPLEMENT, isSupplement)
                    putBoolean(CAN_ADD, canAdd)
                }
            }
    }
}
