/*
 * Shows a logging panel, as a child of a parent fragment, where the user records reps and, for
 * weighted exercises, a weight for the current set of the active exercise cell. viewInitialization
 * binds a view model scoped to the parent fragment, fills three LoopView wheels and preselects
 * them from the cell's defaults. saveAndJump reads the wheels back, saves through that view model,
 * moves to a requested, previous or next index and removes the fragment. The wheels' items and
 * their indexes line up, so a selected index maps straight back to a number or a resource string.
 */
package com.seltafen.fitness.ui.workout

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.utils.ExerciseType
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.support.extension.toSafeInt
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.components.serverUnit
import com.seltafen.repository.prefs.AppPreference
import com.github.stephenvinouze.materialnumberpickercore.MaterialNumberPicker
import com.weigan.loopview.LoopView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Any call to saveAndJump must come after viewInitialization, because liveViewModel is a lateinit
 * set there.
 */
class WeightRepLogFragment : BaseFragment<LiveWorkoutViewModel>() {

    override val viewModel: LiveWorkoutViewModel by sharedViewModel<LiveWorkoutViewModel>()

    val appPreference: AppPreference by inject()

    /**
     * The resource array is read again on each call; the fractional wheel's items and
     * valueOfWeightPicker's lookup both come from it, so their indexes match.
     */
    private fun digits0thPosWeight(): List<String> {
        resources.getStringArray(R.array.digits0position_weight).let { it ->
            return it.asList()
        }
    }


    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // Scoped to the parent fragment rather than taken from the Koin shared viewModel, so this
        // panel shares state with its parent and its siblings; requireParentFragment throws if
        // this fragment has no parent fragment.
        liveViewModel = ViewModelProviders.of(
            requireParentFragment(),
            LiveWorkoutViewModel.PrefViewModelFactory(
                requireActivity().application,
                appPreference
            )
        ).get(
            LiveWorkoutViewModel::class.java
        )
        // instance() always sets arguments; without them the labels and wheels are left unfilled.
        if (arguments == null) return

        val activeCell = liveViewModel.getActiveCell() as ExerciseCell
        requireView().findViewById<AppCompatTextView>(R.id.tvSetCountPrefix).text =
            activeCell.currentSet.toString()
        requireView().findViewById<AppCompatTextView>(R.id.tvSetCountSuffix).text =
            " / " + activeCell.group.sets

        requireView().findViewById<AppCompatTextView>(R.id.exerciseName).text =
            activeCell.exerciseWrap?.exercise?.getNameLocalized() ?: "--"

        // The exercise's ref_type wins, and the wrapped exercise's type is the fallback; a type
        // that is neither REPS nor REPS_W_WEIGHT leaves both containers as the layout declares
        // them.
        val type = activeCell.exercise.ref_type ?: activeCell.exerciseWrap?.exercise?.type
        if (ExerciseType.REPS.value == type) {
            Visibility(
                false,
                requireView().findViewById<AppCompatTextView>(R.id.tvEnterWeights),
                requireView().findViewById<LinearLayout>(R.id.weightPickerContainer)
            )
            Visibility(
                true,
                requireView().findViewById<AppCompatTextView>(R.id.tvEnterReps),
                requireView().findViewById<LinearLayout>(R.id.repPickerContainer)
            )
            requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text =
                getString(com.seltafen.fitness.ui.R.string.addReps)
        } else if (ExerciseType.REPS_W_WEIGHT.value == type) {
            requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text =
                getString(com.seltafen.fitness.ui.R.string.addRepsWeight)

            Visibility(
                true,
                requireView().findViewById<AppCompatTextView>(R.id.tvEnterReps),
                requireView().findViewById<LinearLayout>(R.id.repPickerContainer),
                requireView().findViewById<AppCompatTextView>(R.id.tvEnterWeights),
                requireView().findViewById<LinearLayout>(R.id.weightPickerContainer)
            )


            // The weight prompt uses the unit text from localUnit, which pairs with the serverUnit
            // conversion applied when saving.
            requireView().findViewById<AppCompatTextView>(R.id.tvEnterWeights).text =
                "weight".localUnit()

        }


        val fontMediumItem =
            ResourcesCompat.getFont(requireContext(), R.font.montserratmedium)
        setUpLoopViewUI(requireView().findViewById(R.id.lvRep0thDigit), fontMediumItem)
        setUpLoopViewUI(requireView().findViewById(R.id.lvWt0thDigit), fontMediumItem)
        setUpLoopViewUI(requireView().findViewById(R.id.lvWt1thDigit), fontMediumItem)
        val repArray0thInt: ArrayList<String> = arrayListOf()
        // Items are "0" to "999", so an item's index equals the number it shows, and valueOfPicker
        // relies on this.
        for (i in 0..999) {
            repArray0thInt.add(i.toString())
        }
        requireView().findViewById<LoopView>(R.id.lvRep0thDigit).setItems(repArray0thInt)
        requireView().findViewById<LoopView>(R.id.lvRep0thDigit).tag = TAG_REP_0


        val weightArray0thString: ArrayList<String> = arrayListOf()
        digits0thPosWeight().forEach {
            weightArray0thString.add(it)
        }

        val weightArray0thInt: ArrayList<String> = arrayListOf()
        for (i in 0..999) {
            weightArray0thInt.add(i.toString())
        }

        requireView().findViewById<LoopView>(R.id.lvWt0thDigit).setItems(weightArray0thString)
        requireView().findViewById<LoopView>(R.id.lvWt0thDigit).tag = TAG_WEIGHT_0

        requireView().findViewById<LoopView>(R.id.lvWt1thDigit).setItems(weightArray0thInt)
        requireView().findViewById<LoopView>(R.id.lvWt1thDigit).tag = TAG_WEIGHT_1


        val defaultRepForLogging = activeCell.defaultRepForLogging()
        // Because index equals rep count, the default rep is used directly as the position; a
        // negative default is clamped to 0.
        requireView().findViewById<LoopView>(R.id.lvRep0thDigit).setInitPosition(
            defaultRepForLogging.coerceAtLeast(0)
        )

        // The seed weight is the last weight logged in this workout when the cell has a wrapped
        // exercise, and otherwise 10.0; a seed of exactly 0.0 is also turned into 10.0.
        val weightStr =
            activeCell.defaultWeightForLogging(
                (if (activeCell.exerciseWrap != null) {
                    val lastLoggedWeightInThisWorkout = liveViewModel.lastWeightLogged(activeCell)
                    lastLoggedWeightInThisWorkout ?: 10.0
                } else {
                    10.0
                }).let {
                    if (it == 0.0) 10.0 else it
                })

        val weightToShow = weightStr.toInt()

        // Only the digits after the point pick the fractional wheel; for example, fraction text
        // "50" gives index 2 and "25" gives index 1, while a value with no point gives index 0.
        val init0IndexVal =
            if (weightStr.toString().contains("."))
                pickerValueDecimal((weightStr.format(2).split(".").getOrNull(1) ?: "0").toSafeInt())
            else 0

        // The whole-number part picks the integer wheel by index, and 0 is shown as 10, for
        // example weight 0.5 preselects "10".
        val init1IndexVal = pickerValue(weightToShow)

        requireView().findViewById<LoopView>(R.id.lvWt0thDigit).setInitPosition(init0IndexVal)
        requireView().findViewById<LoopView>(R.id.lvWt1thDigit).setInitPosition(init1IndexVal)

        // Closing resumes the workout and removes the panel without saving anything.
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            liveViewModel.requestResume()
            removeThisFragment()
        }
        // Skipping saves rep 0 and weight 0.0, then moves on like a normal save.
        requireView().findViewById<AppCompatTextView>(R.id.skip).setOnClickListener {
            saveAndJump(true)
        }
        // Weight logging panel does not close if clicked outside of panel
        requireView().findViewById<ConstraintLayout>(R.id.loggingParent)
            .setOnClickListener { }
    }

    /**
     * Gives a wheel a transparent divider, distinct centre and outer text colours, 25f text, seven
     * visible rows and the supplied font, which may be null.
     */
    private fun setUpLoopViewUI(lv: LoopView, tf: Typeface?) {
        lv.setDividerColor(ContextCompat.getColor(requireContext(), R.color.transparent))
        lv.setCenterTextColor(
            ContextCompat.getColor(requireContext(), com.seltafen.fitness.ui.R.color.fd_separator)
        )
        lv.setOuterTextColor(
            ContextCompat.getColor(requireContext(), com.seltafen.fitness.ui.R.color.fd_dark_grey)
        )
        lv.setTextSize(25f)
        lv.setItemsVisibleCount(7)
        lv.setLineSpacingMultiplier(1.0f)
        lv.setTypeface(tf)
    }

    /**
     * Sets up a number picker with range 1 to 10 and plain-number labels.
     */
    private fun setUpOthPicker(np: MaterialNumberPicker) {
        np.minValue = 1
        np.maxValue = 10

        np.setFormatter { value -> value.toString() }
        np.fontName
        np.value = 0
    }

    /**
     * Sets up a number picker with range 0 to 10 and plain-number labels.
     */
    private fun setUpPicker(np: MaterialNumberPicker) {
        np.minValue = 0
        np.maxValue = 10
        np.setFormatter { value -> value.toString() }
    }

    /**
     * Removal goes through the parent's childFragmentManager, since the panel is added as a child
     * fragment.
     */
    private fun removeThisFragment() {
        requireParentFragment().childFragmentManager.beginTransaction().apply {
            remove(this@WeightRepLogFragment)
            commit()
        }
    }

    fun saveAndJump(isSkipped: Boolean = false, toPrevious: Boolean = false) {
        // When the active cell is not an ExerciseCell, nothing is saved and the panel stays open.
        if (liveViewModel.getActiveCell() !is ExerciseCell) return
        val activeCell = liveViewModel.getActiveCell() as ExerciseCell
        var rep = 0
        var weight = 0.0

        if (!isSkipped) {
            val type = activeCell.exercise.ref_type ?: activeCell.exerciseWrap?.exercise?.type
            if (ExerciseType.REPS_W_WEIGHT.value == type) {
                rep = valueOfPicker(requireView().findViewById(R.id.lvRep0thDigit)).toString()
                    .toInt()
                val weight1 = valueOfPicker(requireView().findViewById(R.id.lvWt1thDigit)).toString()
                val weight0 = valueOfWeightPicker(requireView().findViewById(R.id.lvWt0thDigit))
                // The integer wheel's text and the fractional wheel's resource string are joined
                // as text and then parsed with localeDouble.
                weight = weight1.plus(weight0).trim().toString().localeDouble()
                weight = weight.serverUnit("weight")
            } else if (ExerciseType.REPS.value == type) {
                rep = valueOfPicker(requireView().findViewById(R.id.lvRep0thDigit)).toString()
                    .toInt()
            }

        }
        liveViewModel.requestResume()
        // The set index passed is zero-based, so set 3 is saved at index 2; an AMRAP cell passes
        // currentSet + 1 as the last argument, and other cells pass the group's set count, or 0
        // when that is null.
        liveViewModel.saveWeightReps(
            activeCell.currentSet - 1,
            weight,
            rep,
            if (activeCell.isAmrap()) (activeCell.currentSet + 1)
            else activeCell.group.sets ?: 0
        )
        val argument = arguments
        argument?.let {
            // toIndex defaults to -1 in instance(), so only a non-negative value forces a jump to
            // a specific index; otherwise toPrevious chooses the direction.
            val requestedIndex = it.getInt(KEY_TO_INDEX, -1)
            if (requestedIndex > -1) liveViewModel.jumpToIndex(requestedIndex)
            else if (toPrevious)
                liveViewModel.jumpToPrevious()
            else
                liveViewModel.jumpToNext()
        } ?: run {
            if (toPrevious)
                liveViewModel.jumpToPrevious()
            else
                liveViewModel.jumpToNext()
        }
        // Removal comes after the save and the navigation calls, so those run while the fragment
        // is still attached.
        removeThisFragment()
    }

    /**
     * Every branch returns the selected index, parsed from its own text, which equals the shown
     * number because the items run from "0" upward.
     */
    private fun valueOfPicker(lv: LoopView): Int {
        return if (lv.tag == TAG_REP_0)
            lv.selectedItem.toString().toSafeInt()
        else if (lv.tag == TAG_WEIGHT_1)
            lv.selectedItem.toString().toSafeInt()
        else
            lv.selectedItem.toString().toSafeInt()
    }

    /**
     * Returns the resource string at the selected index instead of a number.
     */
    private fun valueOfWeightPicker(lv: LoopView): String {
        val selectedItem: Int = lv.selectedItem
        return digits0thPosWeight()[selectedItem]
    }

    /**
     * Buckets a fractional value into a wheel index: 0 gives 0, up to 25 gives 1, up to 50 gives
     * 2, up to 75 gives 3, and anything higher gives 0; for example 3 scales to 30 and gives 2.
     */
    private fun pickerValueDecimal(value: Int): Int {
        // a single decimal digit stands for tenths
        val scaled = if (value.toString().length == 1) value * 10 else value
        return when {
            scaled == 0 -> 0
            scaled <= 25 -> 1
            scaled <= 50 -> 2
            scaled <= 75 -> 3

            else -> 0
        }
    }

    /**
     * Maps a whole weight to its integer-wheel index, which is the value itself except that 0
     * becomes 10.
     */
    private fun pickerValue(value: Int) = if (value == 0) 10 else value

    companion object {
        private const val KEY_POSITION = "key_position"
        private const val KEY_TO_INDEX = "key_to_index"
        const val TAG_REP_0 = "rep0"
        const val TAG_WEIGHT_0 = "weight0"
        const val TAG_WEIGHT_1 = "weight1"


        /**
         * Stores the position and the optional target index in the arguments bundle; the default
         * of -1 means the normal previous or next navigation.
         */
        fun instance(position: Int, toIndex: Int = -1) = WeightRepLogFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_POSITION, position)
                putInt(KEY_TO_INDEX, toIndex)
            }
        }
    }

    lateinit var liveViewModel: LiveWorkoutViewModel

    /**
     * Inflated layout; every view id looked up in this class must exist in it.
     */
    override fun getLayoutRes(): Int {
        return R.layout.fragment_weight_rep_log
    }

    override fun navigationBarColor() = com.seltafen.fitness.ui.R.color.live_workout_ex_header_bg
    override fun statusBarColor() = com.seltafen.fitness.ui.R.color.live_workout_bg

}
