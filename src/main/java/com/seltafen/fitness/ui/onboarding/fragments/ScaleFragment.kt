/*
 * Shows one onboarding question as a slider running from 1 to the model's step count, with a
 * header and end labels, and saves the chosen whole number. viewInitialization loads the
 * ScaleModel for the index that newInstance stored, fills the views, then settles the keyboard.
 * saveDataToFirestore needs both scaleData and the view, so it must run after that; once the value
 * is saved, it tells the host activity to move on.
 */
package com.seltafen.fitness.ui.onboarding.fragments

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataSelected
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataUpdated
import com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments.AbstractScaleFragment
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.google.android.material.slider.Slider
import kotlin.math.min
import kotlin.math.roundToInt

class ScaleFragment : AbstractScaleFragment() {
    private var currentFragmentIndex: Int? = 0
    /**
     * Assigned only in viewInitialization, so reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scaleData: OnBoardingViewModel.ScaleModel
    private var value = ArrayList<String>()

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        currentFragmentIndex = arguments?.getInt("currentFragmentIndex", 0)
        // The index picks which ScaleModel getData returns; with no arguments the index is null
        // and scaleData stays unassigned.
        currentFragmentIndex?.let { scaleData = getData(it) }
        (activity as OnDataSelected).onDataSelected(true)
        setupView()
        finalizeKeyboardState()
    }

    private fun finalizeKeyboardState() {
        val isSkipping = arguments?.getBoolean("is_skipping", false) ?: false
        // Removing the flag makes any later viewInitialization, such as after returning from the
        // back stack, read false and hide the keyboard.
        arguments?.remove("is_skipping")
        if (isSkipping.not()) KeyboardUtil.alwaysHideKeyboard(activity)
    }

    private fun setupView() {
        requireView().findViewById<AppCompatTextView>(R.id.tvHeader).text = scaleData.title
        requireView().findViewById<Slider>(R.id.slider).valueFrom = 1f
        requireView().findViewById<Slider>(R.id.slider).valueTo = scaleData.step.toFloat()

        // A stored value above the top is clamped, so "7" with step 5 shows 5; an empty or
        // non-numeric value starts at 1.
        scaleData.value.toFloatOrNull()?.let {
            requireView().findViewById<Slider>(R.id.slider).value =
                min(it, requireView().findViewById<Slider>(R.id.slider).valueTo)
        } ?: run {
            requireView().findViewById<Slider>(R.id.slider).value =
                requireView().findViewById<Slider>(R.id.slider).valueFrom
        }

        requireView().findViewById<AppCompatTextView>(R.id.labelLeft).text = scaleData.min
        requireView().findViewById<AppCompatTextView>(R.id.labelRight).text = scaleData.max
    }

    override fun getLayoutRes(): Int = R.layout.fragment_scale

    fun saveDataToFirestore() {
        // Clearing first keeps the list at exactly one entry, the current answer.
        value.clear()
        // The slider value is rounded to a whole number, so 3.6 is saved as "4".
        requireView().findViewById<Slider>(R.id.slider).value.roundToInt()
            .let { value.add(it.toString()) }

        //Firestore call
        viewModel.saveOnboardingValuesToFirestore(scaleData.id, value)

        startNext()
    }

    private fun startNext() {
        (activity as OnDataUpdated).setOnDataUpdated()
    }

    companion object {
        fun newInstance(currentFragmentIndex: Int, isSkipping: Boolean = false): ScaleFragment {
            val fragment = ScaleFragment()
            val bundle = Bundle()
            bundle.putInt("currentFragmentIndex", currentFragmentIndex)
            bundle.putBoolean("is_skipping", isSkipping)
            fragment.arguments = bundle
            return fragment
        }
    }
}
