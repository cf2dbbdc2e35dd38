/*
 * Shows a dialog form of body measurements in a RecyclerView, keeps the entered values in the
 * inherited height, waist, hip and neck fields, and computes a body-fat percentage from them.
 * Start-up reads the gender and the prefilled measurement map from the arguments that newInstance
 * builds, then asks the view model for the form cells and displays them. Adapter callbacks feed
 * text edits, height spinner picks and gender changes back into those fields, each converted
 * through serverUnit and recorded with setBodyFatMeasurementValues. The button checks that no
 * input cell is empty before calculating. An in-range result goes to the hosting activity, which
 * must implement OnBodyFatCalculated, and the dialog then closes.
 */
package com.seltafen.fitness.ui.onboarding.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.cell.HeightSpinnerCell
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnBodyFatCalculated
import com.seltafen.fitness.modules.profile.onboarding.view.fragment.AbstractBodyFatCalculatorFragment
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.fitness.ui.genericCells.UserInputCellSpinner
import com.seltafen.fitness.ui.genericDelegates.FormCellListener
import com.seltafen.fitness.ui.onboarding.adapter.BodyFatCalculatorAdapter
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.components.serverUnit
import com.seltafen.repository.data.SUBTYPES
import timber.log.Timber
import kotlin.math.log10

class BodyFatCalculatorFragment : AbstractBodyFatCalculatorFragment(),
    BodyFatCalculatorAdapter.BodyFatCellListener, FormCellListener {

    lateinit var rvAdapter: BodyFatCalculatorAdapter

    /**
     * Order matters here. Arguments must be read before the observer runs, because getFields uses
     * gender. The adapter must exist before the observer assigns its items, since rvAdapter is
     * lateinit.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        readArguments()
        setupViewData()
        setupViewModelObservers()
        setupListeners()
    }

    private fun setupViewData() {
        // The adapter starts empty; the view-model observer fills it.
        rvAdapter = BodyFatCalculatorAdapter(mutableListOf(), this, this)

        requireView().findViewById<RecyclerView>(R.id.rv_body_fat)?.layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_body_fat)?.adapter = rvAdapter
    }


    /**
     * Each emission replaces the whole list and redraws it. Observing on viewLifecycleOwner stops
     * updates once the view is destroyed.
     */
    private fun setupViewModelObservers() {
        viewModel.getFields(gender, getPrefilledData())
            .observe(viewLifecycleOwner, Observer { list ->
                rvAdapter.items = list.toMutableList()
                rvAdapter.notifyDataSetChanged()
            })
    }

    private fun readArguments() {
        // A missing gender becomes an empty string, which matches neither formula branch in
        // calculateBodyFat.
        gender = arguments?.getString("gender") ?: ""
        // "map_data" must be present; newInstance always puts it, and the cast is unchecked.
        inputValues =
            arguments?.getSerializable("map_data") as HashMap<SUBTYPES, Double?>
    }

    private fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
           dismissSheet()
        }
    }

    override fun calculateBodyFat() {
        // The measurements are stored before the range checks, so they are saved even when the
        // result is rejected.
        viewModel.bodyFatDataInPreference(waist, hip, neck)

        // U.S. Navy circumference method
        var bodyFat = 0.0
        when (gender) {
            "Male" -> {
                bodyFat =
                    495 / (1.0324 -
                            0.19077 * log10(waist - neck) + 0.15456 * log10(height)) - 450
            }


            "Female" -> {
                bodyFat =
                    495 / (1.29579 -
                            0.35004 * log10(waist + hip - neck) + 0.22100 * log10(height)) - 450
            }
        }

        // A NaN result, for example when waist is smaller than neck in the male formula, fails
        // both comparisons and reaches the else branch, where it is sent as an empty string.
        if (bodyFat < 0) {
            context?.let {
                it.showShortToast(getString(com.seltafen.fitness.ui.R.string.body_fat_less_zero))
            }
        } else if (bodyFat > 100) {
            context?.let {
                it.showShortToast(getString(com.seltafen.fitness.ui.R.string.body_fat_more_hundred))
            }
        } else {
            (requireActivity() as OnBodyFatCalculated).onCalculated(
                if (bodyFat.isNaN()) "" else "" + bodyFat,
                @Suppress("UNCHECKED_CAST") (inputValues as HashMap<SUBTYPES, Double>)
            )
            dismissSheet()
        }
    }

    private fun dismissSheet() {
        (dialog)?.dismiss()
    }

    override fun onImageClicked(cell: Cell) {

    }

    /**
     * The kind of spinner cell decides whether the pick is a gender or a height.
     */
    override fun onItemClick(selectedText: String, cell: Cell, position: Int) {
        if (cell is UserInputCellSpinner) {
            handleGenderChanged(selectedText)
        } else if (cell is HeightSpinnerCell) {
            handleHeightChanged(cell)
        }

    }

    /**
     * Every empty input cell is flagged, not just the first, so all errors appear at once;
     * calculation runs only when none are empty.
     */
    override fun onButtonClicked() {
        var showErrors = false
        rvAdapter.items!!.forEachIndexed { index, cell ->
            if (cell is UserInputCell && cell.value.isNullOrEmpty()) {
                cell.showError = true
                rvAdapter.notifyItemChanged(index)
                showErrors = true
            }
        }

        if (!showErrors) {
            calculateBodyFat()
        }
    }

    private fun handleHeightChanged(cell: HeightSpinnerCell) {
        // Example: 5 ft 10 in gives 5 * 12 + 10 = 70 inches, or about 5.833 feet, before the
        // server-unit conversion.
        val totalInches = cell.selectedValue1 * 12 + cell.selectedValue2
        val totalFeet = totalInches.toDouble() / 12
        height = totalFeet.serverUnit("height")
        setBodyFatMeasurementValues(SUBTYPES.HEIGHT, height)
    }

    private fun handleGenderChanged(selectedText: String) {
        // Text matching neither gender string falls back to "Male".
        gender = if (selectedText == getString(R.string.genderMale)) {
            "Male"
        } else if (selectedText == getString(R.string.genderFemale)) {
            "Female"
        }else{
            "Male"
        }

        when (gender) {
            "Male" -> {
                val index = rvAdapter.getIndexOf("Hip (at widest)")
                // The hip value is reset so an earlier entry is not kept after the hip row is
                // removed.
                hip = 0.0
                if (index != -1) {
                    rvAdapter.removeIndexOf(index)
                }
            }

            "Female" -> {
                // Inserting at the neck row's index places the hip row directly before the neck
                // row; without a neck row, nothing is added.
                val index = rvAdapter.getIndexOf("Neck (at narrowest)")
                if(index != -1) {
                    val hips = hip.localUnit("length")
                    rvAdapter.addAtIndex(index, viewModel.getHipCell(hips))
                }
            }
        }


    }

    override fun onTextChange(changedText: String, cell: Cell) {
        // Empty text is ignored, so clearing a field keeps its previous value. Keys must match the
        // cell keys exactly.
        if (cell is UserInputCell && changedText.isNotEmpty()) {
            when (cell.key) {
                "Height" -> {
                    height = changedText.localeDouble().serverUnit("height")
                    setBodyFatMeasurementValues(SUBTYPES.HEIGHT, height)
                }

                "Hip (at widest)" -> {
                    hip = changedText.localeDouble().serverUnit("length")
                    setBodyFatMeasurementValues(SUBTYPES.HIPS, hip)
                }

                "Neck (at narrowest)" -> {
                    neck = changedText.localeDouble().serverUnit("length")
                    setBodyFatMeasurementValues(SUBTYPES.NECK, neck)
                }

                "Waist (at navel)" -> {
                    waist = changedText.localeDouble().serverUnit("length")
                    setBodyFatMeasurementValues(SUBTYPES.WAIST, waist)
                }
            }

        }
    }

    /**
     * This only logs the position; focus is not moved.
     */
    override fun onKeyboardNextClicked(position: Int, cell: UserInputCell) {
        Timber.e(position.toString())
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_body_fat_calculator
    }

    companion object {
        val TAG: String = BodyFatCalculatorFragment::class.java.name
        /**
         * The argument keys must match those read in readArguments.
         */
        fun newInstance(
            gender: String?,
            bodyFatData: HashMap<SUBTYPES, Double?>
        ): BodyFatCalculatorFragment {
            val fragment = BodyFatCalculatorFragment()
            val args = Bundle()
            args.putString("gender", gender)
            args.putSerializable("map_data", bodyFatData)
            fragment.arguments = args
            return fragment

        }
    }


}
