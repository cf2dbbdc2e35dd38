/*
 * Shows one onboarding question as a numeric answer, with a toggle between the metric and imperial
 * units of its unit type. Imperial height is entered through feet and inch spinners instead of the
 * text field. Whatever is entered, the fragment keeps the answer in metric form in
 * unformattedData, converting on each toggle and keystroke. setUpView builds the unit pairs, input
 * field, toggle and listeners in that order when the view is created. saveDataToFirestore passes
 * the stored value to the view model and then asks the activity to move on.
 */
package com.seltafen.fitness.ui.onboarding.fragments

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.core.content.ContextCompat

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataSelected
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataUpdated
import com.seltafen.fitness.modules.profile.onboarding.view.stepAbstractfragments.AbstractTextFieldFragment
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.support.utils.getDrawableWithTheme
import com.seltafen.fitness.ui.helper.DecimalsInputFilter
import com.seltafen.repository.components.UnitSystem
import com.seltafen.repository.components.imperialUnit
import com.seltafen.repository.components.metricUnit
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.QuestionType
import com.seltafen.repository.data.SUBTYPES
import com.seltafen.repository.data.User
import com.seltafen.repository.data.config.Unit
import com.seltafen.repository.util.UnitUtils

import kotlinx.android.synthetic.main.text_field_fragment.*

import kotlin.math.absoluteValue
import kotlin.math.roundToInt

/**
 * The hosting activity is cast to OnDataSelected to enable or disable moving on, and to
 * OnDataUpdated once the answer is saved; any other activity makes these casts throw.
 */
class TextFieldFragment : AbstractTextFieldFragment(), View.OnClickListener {

    companion object {

        private const val KEY_CURRENT_FRAGMENT_INDEX = "currentFragmentIndex"

        private const val KEY_IS_SKIPPING = "is_skipping"

        /**
         * The index and skip flag travel in the arguments bundle, so they survive the fragment
         * being recreated.
         */
        fun newInstance(
            currentFragmentIndex: Int,
            isSkipping: Boolean = false
        ): TextFieldFragment {

            val fragment = TextFieldFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_CURRENT_FRAGMENT_INDEX, currentFragmentIndex)
            bundle.putBoolean(KEY_IS_SKIPPING, isSkipping)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Placeholder type and subtype, replaced by the question's own values in setUpView when step
     * data exists.
     */
    private var type: String = QuestionType.MEASURABLES.value

    private var subType: String = SUBTYPES.HEIGHT.value

    /**
     * True while the metric (left) unit is active; the conversion code reads it to decide whether
     * typed text is metric or imperial.
     */
    private var leftSelected = true

    /**
     * Set once the user taps a unit button, so finalizedUserUnit no longer applies the profile's
     * stored unit system.
     */
    private var isUserUnitSelected = false

    private val spinnerListFeet: MutableList<String> = ArrayList()

    private val spinnerListInches: MutableList<String> = ArrayList()

    private var currentFragmentIndex: Int? = 0

    /**
     * Answer in metric units regardless of the unit shown; this is what gets saved.
     */
    private var unformattedData = 0.0

    /**
     * Raised around programmatic setText calls so the text watcher does not treat the shown,
     * possibly imperial, value as user input.
     */
    private var isSettingTextInternally = false

    /**
     * first is the unit type key (the subtype itself for height) and second holds the unit label
     * and conversion factor; both lateinit fields are set in setUpUnitButtonsAndKeyboard before
     * anything reads them.
     */
    private lateinit var metricUnitType: Pair<String, Unit?>

    private lateinit var imperialUnitType: Pair<String, Unit?>

    private var responseData: OnBoardingViewModel.OnBoardingDataModel? = null

    private var isSkipping = false

    override fun getLayoutRes(): Int {
        return R.layout.text_field_fragment
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        setUpView()
    }

    private fun setUpView() {

        currentFragmentIndex = arguments?.getInt(KEY_CURRENT_FRAGMENT_INDEX, 0)
        // A missing index falls back to 0 through the getInt default, and without step data the
        // whole setup block below is skipped.
        responseData = currentFragmentIndex?.let { getData(it) }
        responseData?.let {

            tvHeader.text = it.title

            // The stored user value is a locale-formatted string and an empty one means no answer;
            // a value already held by the view model for this subtype takes precedence.
            val userValue = if (it.value.isNotEmpty()) it.value.localeDouble() else null
            val inMemoryValue = viewModel.getValueFromMap(it.subType)

            (activity as OnDataSelected).onDataSelected(false)

            (inMemoryValue ?: userValue)?.let { selectedValue ->
                etUserInput.setText(selectedValue.toString())
                (activity as OnDataSelected).onDataSelected(selectedValue > 0)
                // The text watcher is not attached yet at this point, so the metric value has to
                // be stored directly.
                unformattedData = selectedValue
            }

            type = it.type!!
            subType = it.subType!!
            // Must run before setUpListener and before anything reads metricUnitType, because it
            // initialises both unit pairs.
            setUpUnitButtonsAndKeyboard(inMemoryValue ?: userValue)
            setUpUnitToggle()
            setUpListener()
        }

        // leftSelected starts as true, so this branch only runs when the same instance rebuilds
        // its view after imperial had been chosen.
        if (!leftSelected) {
            updateUi(leftSelected)
            showImperialView()
        }

        finalizeKeyboardState()
        finalizedUserUnit()
    }

    private fun finalizeKeyboardState() {

        isSkipping = arguments?.getBoolean(KEY_IS_SKIPPING, false) ?: false
        // The flag is removed after its first read, so only the first view creation honours the
        // skip; later recreations focus the field and show the keyboard.
        arguments?.remove(KEY_IS_SKIPPING)
        if (!isSkipping) {
            etUserInput.requestFocus()
            KeyboardUtil.showKeyboard(etUserInput)
        }
    }

    /**
     * With no stored user or no unit system nothing changes; METRIC selects metric and any other
     * value selects imperial.
     */
    private fun finalizedUserUnit() {
        if (isUserUnitSelected) return

        UserRepository.getCurrentUser()?.user?.unitSystem?.let {
            if (it == UnitSystem.METRIC.unitName) {
                onMetricUnitSelected()
            } else {
                onImperialUnitSelected()
            }
        }
    }

    /**
     * Each keystroke enables moving on only for a positive number, and, unless the text was set by
     * code, saves the tag and the metric value.
     */
    private fun setUpListener() {
        getFocusForInputView()

        etUserInput.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val data = s.toString()

                (activity as OnDataSelected).onDataSelected(data.isNotEmpty() && data.localeDouble() > 0.0)
                // Text set by setInputView, such as during a unit switch, is skipped so that
                // programmatic text does not overwrite the metric value.
                if (!isSettingTextInternally) {

                    //Tag holds the typed value as a Double, read back when switching units
                    etUserInput.tag = data.toDoubleOrNull()
                    // Typed text is read as imperial while the right button is active and divided
                    // by the conversion factor. For example, with a factor of 2.0, typing 10
                    // stores 5.0.
                    if (data.isNotBlank()) {
                        unformattedData = getUnformattedValue(data.localeDouble(), leftSelected)
                    }
                }
            }
        })
        btnLeft.setOnClickListener(this)
        btnRight.setOnClickListener(this)
    }

    /**
     * Paints the initial state, metric highlighted; updateUi repaints the same views for either
     * side.
     */
    private fun setUpUnitToggle() {
        context?.let {
            btnLeft.background =
                requireContext().getDrawableWithTheme(
                    R.drawable.onboarding_left_button_shape,
                    R.style.Custom_View_Theme_OnBoardingUnit
                )
            btnRight.background =
                requireContext().getDrawableWithTheme(
                    R.drawable.onboarding_right_button_shape,
                    R.style.Custom_View_Theme_WhiteWhite
                )
            btnLeft.setTextColor(ContextCompat.getColor(it, R.color.white))
            btnRight.setTextColor(ContextCompat.getColor(it, R.color.fd_light_grey))
        }
    }

    /**
     * Only height gets a profile input here, a whole-number field; any other profile subtype
     * leaves the field as it is.
     */
    private fun setUpProfile(subType: String?, valueFromMap: Double?) {
        when (subType) {
            SUBTYPES.HEIGHT.value -> {
                setInputView(
                    InputType.TYPE_CLASS_NUMBER,
                    arrayOf(DecimalsInputFilter(4, 0, 299.0)),
                    value = valueFromMap,
                    digitsAfterDecimal = 0
                )
            }
        }
    }

    private fun setUpUnitButtonsAndKeyboard(valueFromMap: Double?) {

        // Height is its own unit type; other subtypes look theirs up from the tag wrap of the
        // question type and may end up null.
        val unitType =
            if (subType == SUBTYPES.HEIGHT.value) subType else TagsRepository.getTagWrap(type)
                ?.unitTypeOf(subType)

        // With no unit type both pairs get an empty key and null units, so the buttons end up with
        // null labels.
        metricUnitType = Pair(unitType ?: "", unitType?.metricUnit())
        imperialUnitType = Pair(unitType ?: "", unitType?.imperialUnit())

        updateInputView(subType, valueFromMap)

        val leftTextValue = metricUnitType.second?.unit
        val rightTextValue = imperialUnitType.second?.unit

        changeVisibility(
            View.VISIBLE,
            btnLeft,
            btnRight,
            tvUnit
        )

        btnLeft.text = leftTextValue
        btnRight.text = rightTextValue
        tvUnit.text = leftTextValue

        // Percentage and unitless questions keep only the tvUnit label; the toggle buttons are
        // hidden.
        when (metricUnitType.first) {
            "percentage" -> {
                hideUnitSelector()
            }
            "none" -> {
                hideUnitSelector()
            }
            else -> {
                //Do nothing
            }
        }

        // When both sides resolve to the same label and factor, switching could not change
        // anything, so the toggle is hidden.
        if (metricUnitType.second?.conversion == imperialUnitType.second?.conversion &&
            metricUnitType.second?.unit == imperialUnitType.second?.unit
        ) {
            hideUnitSelector()
        }
    }

    /**
     * Reads metricUnitType, so it may only run after the unit pairs are set; the profile branch
     * depends on the type, not on the subtype passed in.
     */
    private fun updateInputView(subType: String?, valueFromMap: Double?) {
        when (type) {
            QuestionType.PROFILE.value -> {
                subType?.let { setUpProfile(it, valueFromMap) }
            }
            QuestionType.MEASURABLES.value -> {
                // The upper limit depends on the subtype and unit type; showImperialView uses its
                // own limit for weight.
                val maxLength =
                    when (subType) {
                        SUBTYPES.WEIGHT.value -> 361.9
                        else ->
                            when (metricUnitType.first) {
                                UnitUtils.UnitMap.PERCENTAGE.value -> 99.9
                                else -> 9999.9
                            }
                    }

                setInputView(
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL,
                    arrayOf(DecimalsInputFilter(4, 1, maxLength)),
                    value = valueFromMap,
                    digitsAfterDecimal = 1
                )
                // Accepting both dot and comma lets locale decimal separators through; such text
                // is read with localeDouble elsewhere.
                etUserInput.keyListener = DigitsKeyListener.getInstance("0123456789.,")
                subType?.let { setupMeasurablesSubTypeView(it) }
            }
            else -> {
                etUserInput.visibility = View.GONE
            }
        }
    }

    /**
     * The calculate button shows only for body fat; every other measurable hides it.
     */
    private fun setupMeasurablesSubTypeView(subType: String) {
        when (subType) {
            SUBTYPES.BODY_FAT.value -> setBodyFatCalculator()
            else -> btn_calculate.visibility = View.GONE
        }
    }

    private fun setBodyFatCalculator() {

        // No trainer or no feature flag counts as enabled, so the calculator is offered.
        val isBodyFatDisabled = TrainerRepository.getTrainer()?.trainer?.features?.bodyFatDisabled ?: false
        if (!isBodyFatDisabled) {

            btn_calculate.visibility = View.VISIBLE
            btn_calculate.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    KeyboardUtil.hideKeyboard(activity)
                    // The result comes back through onCalculated, which updates the field and the
                    // stored metric value.
                    val gender = (viewModel.userData.data() as User?)?.profile?.gender
                    BodyFatCalculatorFragment.newInstance(
                        gender,
                        viewModel.getPrefilledDataForBodyFat()
                    )
                        .show(parentFragmentManager, BodyFatCalculatorFragment.TAG)
                }
            })
        } else btn_calculate.visibility = View.GONE
    }

    private fun hideUnitSelector() {
        btnLeft.visibility = View.GONE
        btnRight.visibility = View.GONE
    }

    /**
     * A null input type or filter array leaves the field's current one in place; a null value
     * leaves its text untouched.
     */
    private fun setInputView(inputTypeValue: Int?,
        filter: Array<InputFilter>?,
        value: Double?,
        digitsAfterDecimal: Int = 1) {

        etUserInput.run {

            inputTypeValue?.let { inputType = it }

            filter?.let { this.filters = it }

            hint = ""

            // The tag gets the exact Double, so later unit switches read it back instead of the
            // rounded or one-decimal text.
            value?.let {

                tag = value
                // The guard is set around setText so the watcher skips it; unformattedData
                // therefore has to be updated by whoever calls this.
                isSettingTextInternally = true
                setText(
                    if (digitsAfterDecimal == 0) "${it.roundToInt()}" else it.format(1)
                )
                isSettingTextInternally = false
            }

            getFocusForInputView()
        }
    }

    /**
     * A tap on either button marks the unit as chosen by the user before switching.
     */
    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.btnLeft -> {
                isUserUnitSelected = true
                onMetricUnitSelected()
            }

            R.id.btnRight -> {
                isUserUnitSelected = true
                // Height switches to spinners on the imperial side, so the keyboard is hidden
                // first.
                if (metricUnitType.first == SUBTYPES.HEIGHT.value) {
                    KeyboardUtil.hideKeyboard(requireActivity())
                }
                onImperialUnitSelected()
            }
        }
    }

    /**
     * Acts only when coming from metric, so repeated taps on the imperial button do nothing.
     */
    private fun onImperialUnitSelected() {
        if (leftSelected) {
            updateUi(false)
            leftSelected = false
            showImperialView()
        }
    }

    /**
     * The toggle is repainted on every call, but the value is converted only when leaving
     * imperial.
     */
    private fun onMetricUnitSelected() {
        updateUi(true)

        if (!leftSelected) {

            val inputValue = etUserInput.tag as? Double ?: etUserInput.text
            val value = inputValue.toString().trim()

            if (metricUnitType.first == SUBTYPES.HEIGHT.value) {
                val heightInFeet = convertFromFeet()
                // Spinner readings go through rounding, so a small difference would drift the
                // value. For example, stored 180.0 and spinners giving 179.83 differ by 0.17 and
                // 180.0 is kept.
                if (heightInFeet.minus(unformattedData).absoluteValue >= 1) {
                    unformattedData = heightInFeet
                }
            } else if (value.isNotEmpty()) {
                // Converted while leftSelected is still false, so the shown value is treated as
                // imperial; the flag is flipped only afterwards.
                unformattedData = getUnformattedValue(value.localeDouble(), leftSelected)
            }

            leftSelected = true
            updateInputView(
                subType,
                valueFromMap = when {
                    // For height the field was hidden and may be empty, so the stored metric value
                    // is put back; other empty fields are left as they are.
                    value.isEmpty() && metricUnitType.first == SUBTYPES.HEIGHT.value -> unformattedData //Restore
                    value.isNotEmpty() -> unformattedData
                    else -> null
                }
            )
        }
    }

    /**
     * Reads the field as metric, stores it, and shows it multiplied by the imperial factor. For
     * example, metric 5.0 with a factor of 2.0 shows 10.0.
     */
    private fun showImperialView() {

        val inputValue = etUserInput.tag as? Double ?: etUserInput.text
        val data = inputValue.toString().trim()
        val valueInImperial =
            if (data.isNotEmpty()) {
                val metricValue = getUnformattedValue(
                    if (data.isEmpty()) 0.0 else data.localeDouble(),
                    true
                )
                unformattedData = metricValue
                metricValue * (imperialUnitType.second?.conversion ?: 1.0)
            } else null

        // Height with no value starts the spinners at 5.0 feet; the spinner adapters already exist
        // because updateUi(false) runs before this in both callers.
        if (metricUnitType.first == SUBTYPES.HEIGHT.value) {
            setUpFeetInchView(valueInImperial ?: 5.0)
            KeyboardUtil.hideKeyboard(activity)
        } else {
            // The imperial field has its own limit for weight; other subtypes use the same limits
            // as the metric side.
            val maxLength =
                when (subType) {
                    SUBTYPES.WEIGHT.value -> 797.9
                    else ->
                        when (metricUnitType.first) {
                            UnitUtils.UnitMap.PERCENTAGE.value -> 99.9
                            else -> 9999.9
                        }
                }
            setInputView(
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL,
                arrayOf(DecimalsInputFilter(4, 1, maxLength)),
                value = valueInImperial
            )
        }
    }

    /**
     * isMetric true returns the number unchanged; false divides by the imperial factor, which is
     * 1.0 when there is no imperial unit.
     */
    private fun getUnformattedValue(data: Double, isMetric: Boolean): Double {
        return if (isMetric) {
            data
        } else {
            convertToMetric(data)
        }
    }

    private fun convertToMetric(data: Double) =
        data / (imperialUnitType.second?.conversion ?: 1.0)

    private fun setUpFeetInchView(valueInFeet: Double) {

        // Splits decimal feet into whole feet and inches. For example, 5.99 gives 5 feet and 11.88
        // inches, which rounds to 12, so it becomes 6 feet and 0 inches.
        var feet = valueInFeet.toInt()
        var inches = (valueInFeet.minus(feet)) * 12
        if (inches.roundToInt() == 12) {
            feet += 1
            inches = 0.0
        }
        // Inch items run 0 to 11, so the rounded inch count is also the spinner position.
        spInches.setSelection(inches.roundToInt())
        // The unrounded inches are kept in the tag, so convertFromFeet can use the fraction rather
        // than the whole-inch item.
        spInches.setTag(R.id.inch_unformatted, inches)
        // Feet items start at "1", so position is feet minus one; the list only covers 1 to 8.
        spFeet.setSelection(feet - 1)
        (activity as OnDataSelected).onDataSelected(true)
    }

    private fun convertFromFeet(): Double {
        val feet: String = spFeet.selectedItem.toString()
        val inches: Double =
            spInches.getTag(R.id.inch_unformatted).toString().localeDouble()

        // Feet come from the selected item text and inches from the tag. For example, 5 and 6 give
        // 5.5 feet, which is divided by the factor and rounded to two decimals.
        val heightInFeet = feet.localeDouble() + inches / 12
        val heightInMetric =
            (heightInFeet.div(imperialUnitType.second?.conversion ?: 1.0) * 100).roundToInt() / 100.0
        return heightInMetric
    }

    /**
     * Swaps the highlight and text colours of the two buttons and copies the active label into
     * tvUnit.
     */
    private fun updateUi(isLeftSelected: Boolean) {

        context?.let {

            btnLeft.background =
                requireContext().getDrawableWithTheme(
                    R.drawable.onboarding_left_button_shape,
                    if (isLeftSelected) R.style.Custom_View_Theme_OnBoardingUnit else R.style.Custom_View_Theme_WhiteWhite
                )

            btnRight.background =
                requireContext().getDrawableWithTheme(
                    R.drawable.onboarding_right_button_shape,
                    if (isLeftSelected) R.style.Custom_View_Theme_WhiteWhite else R.style.Custom_View_Theme_OnBoardingUnit
                )

            btnLeft.setTextColor(
                ContextCompat.getColor(
                    it,
                    if (isLeftSelected) R.color.white else R.color.fd_light_grey
                )
            )
            btnRight.setTextColor(
                ContextCompat.getColor(
                    it,
                    if (isLeftSelected) R.color.fd_light_grey else R.color.white
                )
            )

            tvUnit.text = if (isLeftSelected) btnLeft.text else btnRight.text

            // Only height swaps between spinners and the field; other types just bring the field
            // back into focus.
            if (metricUnitType.first == SUBTYPES.HEIGHT.value) {
                showSpinner(!isLeftSelected)
            } else {
                getFocusForInputView()
            }
        }
    }

    private fun showSpinner(show: Boolean) {

        if (show) {

            // The lists are cleared before refilling, so showing the spinners again does not
            // duplicate items.
            spinnerListFeet.clear()
            spinnerListInches.clear()

            for (i in 1..8) {
                spinnerListFeet.add(i - 1, i.toString())
            }
            for (i in 0..11) {
                spinnerListInches.add(i, i.toString())
            }
            hideInputView()

            context?.let { ctx ->

                val spinnerArrayAdapter1 =
                    ArrayAdapter(ctx, R.layout.spinner_item_text_height, spinnerListFeet)
                spinnerArrayAdapter1.setDropDownViewResource(R.layout.spinner_dropdown_item)

                val spinnerArrayAdapter2 =
                    ArrayAdapter(ctx, R.layout.spinner_item_text_height, spinnerListInches)
                spinnerArrayAdapter2.setDropDownViewResource(R.layout.spinner_dropdown_item)

                spFeet.adapter = spinnerArrayAdapter1
                spInches.adapter = spinnerArrayAdapter2

                // A new selection overwrites the inch tag unless the tag's whole-number part
                // already equals the position, in which case the fraction is kept. For example, a
                // tag of 11.4 survives position 11, but 10.8 shown at position 11 becomes 11.
                spInches.onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: AdapterView<*>?) {
                            spInches.setTag(R.id.inch_unformatted, 0)
                        }

                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {

                            val data = spInches.getTag(R.id.inch_unformatted) as? Number
                            if (data == null || data.toInt() != position) {
                                spInches.setTag(R.id.inch_unformatted, position)
                            }
                        }
                    }

                changeVisibility(View.VISIBLE, spFeet, spInches, tvUnitInch, tvUnitFeet)
                tvUnit.visibility = View.GONE
            }
        } else {
            changeVisibility(View.GONE, spFeet, spInches, tvUnitInch, tvUnitFeet)
            getFocusForInputView()
            tvUnit.visibility = View.VISIBLE
        }
    }

    private fun hideInputView() {
        etUserInput.visibility = View.GONE
        KeyboardUtil.hideKeyboard(activity)
    }

    /**
     * Moving the cursor to the end lets typing continue after text that was set by code.
     */
    private fun getFocusForInputView() {
        etUserInput.visibility = View.VISIBLE
        etUserInput.requestFocus()
        if (etUserInput.text.toString().isNotEmpty()) {
            etUserInput.setSelection(etUserInput.text.toString().length)
        }
    }

    /**
     * Reused for each save and cleared first, so it always holds just this answer.
     */
    private val value: ArrayList<String> = ArrayList()

    /**
     * Must run after the answer is final; it saves the metric value, records the answer under the
     * step id if there is one, and then tells the activity.
     */
    fun saveDataToFirestore() {
        value.clear()
        // The value recorded in the onboarding answers is the same metric value saved below,
        // including the spinner reading for imperial height.
        var answerValue = unformattedData
        when (type) {
            QuestionType.MEASURABLES.value -> {
                viewModel.updateMeasurableMap(subType, unformattedData)
                if (subType == SUBTYPES.WEIGHT.value)
                    viewModel.saveProfileValuesInFirestore(metricUnitType.first, unformattedData)
            }
            QuestionType.PROFILE.value -> {
                answerValue = unformattedData
                // The watcher never sees spinner changes, so imperial height is read from the
                // spinners at save time.
                if (metricUnitType.first == SUBTYPES.HEIGHT.value && !leftSelected) {
                    unformattedData = convertFromFeet()
                    answerValue = unformattedData
                }
                viewModel.updateMeasurableMap(metricUnitType.first, unformattedData)
                viewModel.saveProfileValuesInFirestore(metricUnitType.first, unformattedData)
            }
        }
        value.add("$answerValue")
        responseData?.id?.let { viewModel.saveOnboardingValuesToFirestore(it, value) }
        // Runs even when there is no step id, so the flow still moves on.
        startNext()
    }

    private fun startNext() {
        (activity as OnDataUpdated).setOnDataUpdated()
    }

    /**
     * An empty result is ignored; otherwise the value is shown with the current input type and
     * filters.
     */
    fun onCalculated(value: String) {
        val bodyFatPercentage = if (value.isNotEmpty()) value.localeDouble() else null
        // A calculated body fat value keeps the current input type and filters; only the shown
        // value, tag and stored value change.
        bodyFatPercentage?.let {
            setInputView(null, null, value = it)
            // The text was set behind the watcher guard, so the stored value is updated here, read
            // as imperial if the right unit is active.
            unformattedData = getUnformattedValue(it, leftSelected)
        }
    }
}
