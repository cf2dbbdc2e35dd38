/*
 * Shows a live workout's list of exercise and rest cells and a header above it that describes the
 * focused cell. It reads all of its data from a LiveWorkoutViewModel scoped to the parent
 * fragment, so the parent and this picker share one cell list and one active index. Observers on
 * that model's LiveData redraw the header, update the timer text, scroll the list and feed the
 * adapter. Taps on cells come back through OnCellSelectListener and either jump straight to the
 * chosen cell or first open the logging screen. ExPickerItemListener callbacks pause the workout
 * and open the detail sheets.
 */
package com.seltafen.fitness.ui.workout

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.getMinuteSecond
import com.seltafen.fitness.ui.R as CoreR
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OnCellSelectListener
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.workout.exercisedetail.ExerciseDetailSheetFragment
import com.seltafen.fitness.ui.workout.exercisedetail.SetDetailSheetFragment
import com.seltafen.repository.data.WorkoutSetType
import com.seltafen.repository.prefs.AppPreference
import org.koin.android.ext.android.inject

class ExPickerFragment : BaseFragment<LiveWorkoutViewModel>(), OnCellSelectListener, ExPickerItemListener {

    override fun getLayoutRes(): Int {
        return R.layout.fragment_workout_playlist
    }

    val appPreference : AppPreference by inject()

    /**
     * Koin-injected model; here it is only read for showVideo, which decides whether the timer and
     * count views appear.
     */
    override val viewModel: LiveWorkoutViewModel by inject()

    /**
     * Assigned in viewInitialization; any listener callback that runs before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var liveViewModel: LiveWorkoutViewModel

    companion object {

        fun newInstance(): ExPickerFragment {
            return ExPickerFragment()
        }
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)


        activity?.let {
            // Resolves the theme's text colour attribute, falling back to white, and applies it to
            // the five header text views.
            var theme = it.obtainStyledAttributes(intArrayOf(R.attr.live_wo_text_color))
            // The colour int becomes hex and is parsed back after a "#" is added, e.g. 0xFFFFFFFF
            // gives "ffffffff" and then "#ffffffff".
            var colorHex = Integer.toHexString(theme.getColor(0, ContextCompat.getColor(it, R.color.white)))
            colorHex = "#" + colorHex
            requireView().findViewById<AppCompatTextView>(R.id.tvSetValueText).setTextColor(Color.parseColor(colorHex))
            requireView().findViewById<AppCompatTextView>(R.id.tvName).setTextColor(Color.parseColor(colorHex))
            requireView().findViewById<AppCompatTextView>(R.id.tvDuration).setTextColor(Color.parseColor(colorHex))
            requireView().findViewById<AppCompatTextView>(R.id.primaryCount).setTextColor(Color.parseColor(colorHex))
            requireView().findViewById<AppCompatTextView>(R.id.secondaryCount).setTextColor(Color.parseColor(colorHex))
            theme.recycle()
        }

        val adapter = ExPickerAdapter(this, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        val application = requireActivity().application

        // Scoped to requireParentFragment(), so every child of the same parent gets the same
        // instance; the factory receives the application and appPreference.
        liveViewModel = ViewModelProviders.of(requireParentFragment(), LiveWorkoutViewModel.PrefViewModelFactory(application, appPreference)).get(LiveWorkoutViewModel::class.java)

        liveViewModel.stateCellsLiveData.observe(
                viewLifecycleOwner, Observer {
                    // Stays -1 when no cell is focused, and then no scroll happens.
                    var highLightedIndex = -1
                    val focusedCell = it.firstOrNull { item -> (item is ExerciseCell && item.isFocused) }
                    if (focusedCell != null) {
                        highLightedIndex = it.indexOf(focusedCell)
                        setFocusedExercise(focusedCell as ExerciseCell)
                    }
                    // The focused rest cell is checked after the exercise cell, so if both were
                    // focused the header and scroll target would end up on the rest cell.
                    val restCell = it.firstOrNull { item -> (item is RestCell && item.isFocused) }
                    if (restCell != null) {
                        highLightedIndex = it.indexOf(restCell)
                        setRestCell(restCell as RestCell)
                    }

                    // The scroll starts before the adapter receives the new list on the next line.
                    if (highLightedIndex > -1) {
                        scrollToIndex(highLightedIndex)
                    }

                    adapter.setData(it)

                })


        liveViewModel.durationTimerLiveData.observe(
                viewLifecycleOwner, Observer {
                    if (it != null) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvDuration).text = getMinuteSecond(it)
                    }
                })

        // While the pre-start countdown runs, the duration view shows the time remaining and the
        // notation view shows the "starts in" label.
        liveViewModel.preDurationTimerLiveData.observe(viewLifecycleOwner, Observer {
            it?.let {
                val remainingDuration  = it
                Visibility(true, requireView().findViewById<AppCompatTextView>(R.id.tvDurationNotation))
                requireView().findViewById<AppCompatTextView>(R.id.tvDuration).text = getMinuteSecond(remainingDuration)
                requireView().findViewById<AppCompatTextView>(R.id.tvDurationNotation).text = getString(CoreR.string.startsInText)
            }
        })

        liveViewModel.restTimerLiveData.observe(
                viewLifecycleOwner, Observer {
                    requireView().findViewById<AppCompatTextView>(R.id.tvDuration).text = getMinuteSecond(it)
                })



        liveViewModel.pickerMode.observe(
                viewLifecycleOwner, Observer {
                    // Runs on false or null, and scrolls back to the active cell when picker mode
                    // is left.
                    if (it != true) {
                        if (liveViewModel.activeIndex > -1) {
                            scrollToIndex(liveViewModel.activeIndex)
                        }
                    }
                })

        liveViewModel.pauseListener.observe(
                viewLifecycleOwner, Observer {
                    // The emitted value is ignored; the header is simply redrawn from whatever
                    // cell is now active.
                    val activeCell = liveViewModel.getActiveCell()
                    if (activeCell is ExerciseCell) {
                        setFocusedExercise(liveViewModel.getActiveCell() as ExerciseCell)
                    } else if (activeCell is RestCell) {
                        setRestCell(liveViewModel.getActiveCell() as RestCell)
                    }
                })
    }

    private fun scrollToIndex(index: Int) {
        // A new scroller is built for each call, so the target row scrolls fully past the top of
        // the list rather than into view.
        val smoothScroller = HeaderHideSmoothScroller(requireView().findViewById<RecyclerView>(R.id.recyclerView).context)
        smoothScroller.targetPosition = index
        (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).startSmoothScroll(smoothScroller)
    }

    private fun setFocusedExercise(exCell: ExerciseCell) {
        val root = requireView()
        val tvSetName = root.findViewById<AppCompatTextView>(R.id.tvSetName)
        val tvSetValueText = root.findViewById<AppCompatTextView>(R.id.tvSetValueText)
        val primaryCount = root.findViewById<AppCompatTextView>(R.id.primaryCount)
        val primaryNotation = root.findViewById<AppCompatTextView>(R.id.primaryNotation)
        val secondaryCount = root.findViewById<AppCompatTextView>(R.id.secondaryCount)
        val secondaryNotation = root.findViewById<AppCompatTextView>(R.id.secondaryNotation)
        val tvDurationNotation = root.findViewById<AppCompatTextView>(R.id.tvDurationNotation)
        val tvDuration = root.findViewById<AppCompatTextView>(R.id.tvDuration)

        requireView().findViewById<AppCompatTextView>(R.id.tvName).text = exCell.exerciseWrap?.exercise?.getNameLocalized()
                ?: "--"
        Visibility(true, tvSetName, tvSetValueText)
        // Count views are hidden for duration exercises; the duration notation shows only when
        // there is a suffix, taken from the exercise or, failing that, from the wrapped exercise's
        // side.
        Visibility(!exCell.isDuration(), primaryCount, primaryNotation, secondaryCount, secondaryNotation)
        val suffix = exCell.exercise.suffix ?: exCell.exerciseWrap?.exercise?.side
        Visibility(exCell.isDuration() && !suffix.isNullOrEmpty(), tvDurationNotation)
        tvDurationNotation.text = exCell.secondaryText()
        Visibility(exCell.isDuration() && viewModel.showVideo, tvDuration)

        var type = exCell.group.type
        // A null or default group type becomes "", so the label below is just the set or round
        // string with no prefix.
        if (type == null || type.toLowerCase() == WorkoutSetType.DEFAULT.value)
            type = ""

        // Circuit and AMRAP groups count rounds; every other type counts sets.
        val set = when (type) {
            WorkoutSetType.CIRCUIT.value, WorkoutSetType.AMRAP.value -> {
                resources.getString(CoreR.string.round)
            }
            else -> {
                getString(CoreR.string.set)
            }
        }
        tvSetName.text = when {
            type.isEmpty() -> {
                set
            }
            else -> {
                // A non-empty type has its first letter capitalised and the unit word appended,
                // e.g. "superset" gives "Superset" followed by a space and the set string.
                type.capitalize() + " " + set
            }
        }
        // AMRAP has no fixed total, so only the current number is shown (e.g. "3"); other groups
        // show progress against group.sets, e.g. "3 / 5".
        tvSetValueText.text = when (exCell.isAmrap()) {
            true -> {
                exCell.currentSet.toString()
            }
            false -> {
                "${exCell.currentSet} / ${exCell.group.sets}"
            }
        }

        if (viewModel.showVideo) {
            primaryCount.text = exCell.primaryText()
            // Lowercases the unit and turns "per" into a slash, e.g. "Reps per side" becomes "reps
            // / side".
            primaryNotation.text = exCell.secondaryText().toLowerCase().replace("per", "/")
            val wt = exCell.primaryWt()
            // The weight pair appears only when the cell has a weight text.
            Visibility(wt.isNotEmpty(), secondaryCount, secondaryNotation)
            secondaryCount.text = wt
            secondaryNotation.text = exCell.secondaryWt()
        } else {
            Visibility(false, primaryCount, primaryNotation, secondaryCount, secondaryNotation)
        }
        // Keeps the displayed cell on the header view's tag.
        root.findViewById<ConstraintLayout>(R.id.exHeader).tag = exCell
    }

    private fun setRestCell(restCell: RestCell) {
        val root = requireView()
        requireView().findViewById<AppCompatTextView>(R.id.tvName).text = getString(CoreR.string.rest)
        // A rest cell shows only its name; the counts, dot, set labels and duration view are all
        // hidden.
        Visibility(false,
                root.findViewById<AppCompatTextView>(R.id.primaryCount),
                root.findViewById<AppCompatTextView>(R.id.primaryNotation),
                root.findViewById<View>(R.id.dot),
                root.findViewById<AppCompatTextView>(R.id.tvSetName),
                root.findViewById<AppCompatTextView>(R.id.tvSetValueText),
                root.findViewById<AppCompatTextView>(R.id.secondaryCount),
                root.findViewById<AppCompatTextView>(R.id.secondaryNotation),
                root.findViewById<AppCompatTextView>(R.id.tvDuration))
    }

    override fun onCellSelected(cell: Cell) {
        // Tapping the cell that is already active does nothing.
        if (cell == liveViewModel.getActiveCell())
            return // No action required.
        if (cell is ExerciseCell && cell.isAmrap()) {
            // An AMRAP cell that canJump rejects is never jumped to; the toast says whether the
            // jump was blocked from inside the same group or from outside it.
            if (!liveViewModel.canJump(cell)) {
                val activeCell = liveViewModel.getActiveCell()
                if (activeCell is BaseExCell && activeCell.woGroup == cell.group) {
                    showToast(getString(CoreR.string.blockAmrapJump))
                } else {
                    showToast(getString(CoreR.string.blockAmrapJumpFromOutside))
                }
                return
            }
        }
        val jumpIndex = liveViewModel.indexOfCell(cell)

        val fragment = parentFragment as? LiveWorkoutFragment
        // Stops the parent from animating the cell change when the change comes from the picker;
        // nothing happens if the parent is another type.
        fragment?.shouldAnimateCellChange = false

        // When the active cell can be logged, the workout is paused and the jump is left to the
        // logging fragment, which gets both indices; otherwise the model jumps directly, but only
        // when the cell was found.
        if (liveViewModel.canLog()) {
            liveViewModel.requestPause()
            startLoggingFragment(jumpIndex)
        } else if (jumpIndex > -1) {
            liveViewModel.jumpToIndex(jumpIndex)
        }
    }

    private fun startLoggingFragment(toIndex: Int) {
        val fragment = WeightRepLogFragment.instance(liveViewModel.activeIndex, toIndex)
        val transaction = parentFragmentManager.beginTransaction()
        // The logging screen replaces whatever is in logging_container and goes on the back stack,
        // so Back removes it.
        transaction.replace(R.id.logging_container, fragment, fragment.fragmentTag())
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onMoreInfoClick(cell: ExerciseCell) {
        // No sheet opens and no pause is requested when the cell has no remote path.
        cell.exerciseWrap?.remotePath?.let {
            liveViewModel.requestPause(true)
            val fragment = ExerciseDetailSheetFragment.instance(it)
            fragment.show(parentFragmentManager, ExerciseDetailSheetFragment.javaClass.simpleName)
        }
    }

    override fun onNoteClick(cell: ExerciseCell) {
        cell.exerciseWrap?.remotePath?.let { path ->
            liveViewModel.requestPause(true)
            // The sheet gets the group's notes, the current set number, the remote path and an
            // empty string.
            val fragment = SetDetailSheetFragment.instance(cell.group.notes, cell.currentSet, path, "")
            fragment.show(parentFragmentManager, SetDetailSheetFragment.javaClass.simpleName)
        }
    }

    /**
     * Scroller used by scrollToIndex; it ignores the list's bounds and the snap preference when
     * choosing the distance.
     */
    class HeaderHideSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        // Scrolls until the target view's bottom edge reaches the start of the list.
        override fun calculateDtToFit(
                viewStart: Int,
                viewEnd: Int,
                boxStart: Int,
                boxEnd: Int,
                snapPreference: Int
        ): Int {
            // The expression reduces to -viewEnd, e.g. viewStart 300 and viewEnd 400 give -400,
            // which moves the bottom edge to coordinate 0.
            return -viewStart - (viewEnd - viewStart)
        }
    }
}
