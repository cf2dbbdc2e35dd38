/*
 * Shows a cancelable bottom sheet that lists meal category cells from NutritionDayViewModel and
 * opens NutritionCategoryActivity for the category the user picks. The caller's Bundle is set as
 * the fragment's arguments through instance, and it is reused as the activity's extras with the
 * chosen category key added under "tag". The dialog dismisses itself before the activity starts.
 * The close icon dismisses it without starting anything.
 */
package com.seltafen.fitness.nutrition.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.CategoryPickCell
import com.seltafen.fitness.nutrition.activities.NutritionCategoryActivity
import com.seltafen.fitness.nutrition.adapters.CategoryPickerAdapter
import com.seltafen.fitness.nutrition.vms.NutritionDayViewModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject

class NutritionCategoryPickerDialog : BottomSheetDialogFragment(), OnCellSelectListener {
    /**
     * Koin resolves this lazily on first access, which here happens in onViewCreated when the
     * cells are loaded.
     */
    val viewModel by inject<NutritionDayViewModel>()
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_category_picker, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        val adapter = CategoryPickerAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        // The cells are set once, after the adapter is attached, so the list does not pick up
        // later changes in the view model.
        adapter.setCells(viewModel.mealCategoryCells())
        requireView().findViewById<AppCompatImageView>(R.id.icClose).setOnClickListener {
            dialog?.dismiss()
        }
    }

    override fun onCellSelected(cell: Cell) {
        dialog?.dismiss()
        val intent = Intent(activity, NutritionCategoryActivity::class.java)
        val bundle = this.arguments
        if (bundle != null) {
            // Every selected cell is cast to CategoryPickCell, so the adapter must supply only
            // that type. The key is written into the fragment's own arguments rather than a copy.
            // If there are no arguments, the activity starts with no extras.
            bundle.putString("tag", (cell as CategoryPickCell).key)
            intent.putExtras(bundle)
        }
        startActivity(intent)
        activity?.overridePendingTransition(
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_left
        )
    }

    companion object {
        fun instance(bundle: Bundle): NutritionCategoryPickerDialog {
            val fragment = NutritionCategoryPickerDialog()
            fragment.arguments = bundle
            return fragment
        }
    }

}
