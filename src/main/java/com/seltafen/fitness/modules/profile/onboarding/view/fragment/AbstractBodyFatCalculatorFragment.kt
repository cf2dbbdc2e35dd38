/*
 * Base for bottom-sheet body fat calculators: the dialog opens expanded to full screen height, a
 * BodyFatCalculatorViewModel comes from Koin, and measurements sit in a map keyed by SUBTYPES.
 * Callers store values with setBodyFatMeasurementValues, then getPrefilledData copies height,
 * waist, hips and neck into numeric fields for subclasses to use in calculateBodyFat.
 */
package com.seltafen.fitness.modules.profile.onboarding.view.fragment

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.BodyFatCalculatorViewModel
import com.seltafen.fitness.ui.core.BaseBottomSheetDialogFragment
import com.seltafen.repository.data.SUBTYPES
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractBodyFatCalculatorFragment :
    BaseBottomSheetDialogFragment<BodyFatCalculatorViewModel>() {
    /**
     * Resolved lazily by Koin's viewModel delegate on first access.
     */
    override val viewModel: BodyFatCalculatorViewModel by viewModel()

    /**
     * These four stay 0.0 until getPrefilledData copies them from inputValues, and a missing or
     * null entry also gives 0.0.
     */
    var height: Double = 0.0
    var waist: Double = 0.0
    var hip: Double = 0.0
    var neck: Double = 0.0
    /**
     * Values may be null, and setBodyFatMeasurementValues overwrites by key, so a repeated subtype
     * keeps only its latest value.
     */
    var inputValues: HashMap<SUBTYPES, Double?> = HashMap()
    var gender = "Male"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        val bottomSheetDialog = dialog as BottomSheetDialog
        // Open the sheet fully expanded and stretched to the full screen height
        bottomSheetDialog.setOnShowListener { dialog ->
            val shownDialog = dialog as BottomSheetDialog
            val bottomSheet =
                shownDialog.findViewById<View>(R.id.design_bottom_sheet)!! as FrameLayout
            val bottomSheetBehaviour: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheet)
            // The peek height is the whole display height in pixels, so even the collapsed sheet
            // spans the screen.
            bottomSheetBehaviour.peekHeight = Resources.getSystem().displayMetrics.heightPixels
            bottomSheetBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        return bottomSheetDialog
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
    }

    /**
     * Returns the same map instance rather than a copy, so a caller's later edits land in
     * inputValues too.
     */
    fun getPrefilledData(): HashMap<SUBTYPES, Double?> {
        height = inputValues[SUBTYPES.HEIGHT] ?: 0.0
        waist = inputValues[SUBTYPES.WAIST] ?: 0.0
        hip = inputValues[SUBTYPES.HIPS] ?: 0.0
        neck = inputValues[SUBTYPES.NECK] ?: 0.0
        return inputValues
    }

    fun setBodyFatMeasurementValues(subType: SUBTYPES, value: Double?) {
        inputValues[subType] = value
    }

    abstract fun calculateBodyFat()
}
