/*
 * Abstract base fragment that finds one exercise in the shared workout from its arguments, loads
 * that exercise's details through its own view model, and turns the result into rep-edit cells for
 * a subclass. After preparation finishes, observeDataChange reads the arguments, stores the
 * matched exercise and its zero-based positions, and requests the details. A successful result
 * then goes through prepareView, which builds one cell per set value according to the exercise's
 * repetitions type and passes the cells to onExerciseDataLoaded. A failed result shows a short
 * toast. selectedExercise must be set before a success arrives, because prepareView reads it.
 */
package com.seltafen.fitness.modules.workout.view

import android.view.View

import com.seltafen.fitness.modules.workout.cell.exerciseDetail.ExerciseDetailData
import com.seltafen.fitness.modules.workout.cell.exerciseDetail.ExerciseRepsEditCell
import com.seltafen.fitness.modules.workout.utils.ExerciseRepetitionsType
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutExerciseRepsEditViewModel
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.repository.data.Exercise

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractWorkoutExerciseRepsEditFragment :
    BaseFragment<WorkoutExerciseRepsEditViewModel>() {

    /**
     * This is assigned only when the id from the arguments matches an exercise in the requested
     * group.
     */
    protected lateinit var selectedExercise: Exercise
    /**
     * These are the argument keys read in observeDataChange.
     */
    val EXERCISEID = "exerciseId"
    val GROUPINDEX = "groupIndex"
    /**
     * These are zero-based positions of the group within WOGroups and of the exercise within that
     * group, filled in after the lookup succeeds.
     */
    protected var exerciseGroupIndex = 0
    protected var exerciseIndex = 0
    /**
     * sharedViewModel scopes this to the host activity, so the workout read here is the one other
     * fragments of that activity use.
     */
    val workoutViewModel by sharedViewModel<WorkoutDetailViewModel>()
    override val viewModel by viewModel<WorkoutExerciseRepsEditViewModel>()

    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)
        observeDataChange()
    }

    /**
     * It will observe viewModel LiveData
     */
    private fun observeDataChange() {
        // Without arguments no lookup or load is started, but the observer below is still
        // registered.
        arguments?.let {
            // A missing exercise id stops setup with an exception instead of loading nothing.
            val exerciseId = it.getString(EXERCISEID)
                ?: throw IllegalArgumentException("exercise id should not null")
            // getInt returns 0 when the key is absent.
            val groupIndex = it.getInt(GROUPINDEX)

            // the group index in the arguments is 1-based
            workoutViewModel.getWorkout().WOGroups?.get(groupIndex - 1)?.let { woGroup ->
                (woGroup.exercises ?: ArrayList()).find { it.refPath == exerciseId }
                    ?.let { exerciseRef ->
                        selectedExercise = exerciseRef
                        viewModel.exerciseType = exerciseRef.ref_type ?: ""
                        // This converts back to zero-based. For example, argument group 2 reads
                        // WOGroups[1], and indexOf gives 1 here.
                        val groupIndex = workoutViewModel.getWorkout().WOGroups?.indexOf(woGroup) ?: 0
                        val exerciseInx = woGroup.exercises?.indexOf(exerciseRef) ?: 0
                        exerciseGroupIndex = groupIndex
                        exerciseIndex = exerciseInx
                        // The result arrives asynchronously through exerciseLiveData, which is
                        // observed below.
                        viewModel.getExerciseDetails(exerciseRef.refPath ?: "", exerciseGroupIndex)
                    }
            }
        }
        // Observing with viewLifecycleOwner detaches the observer when the fragment's view is
        // destroyed.
        viewModel.exerciseLiveData.observe(viewLifecycleOwner, {
            when (it) {
                is DataState.Success -> {
                    prepareView(selectedExercise, it.data)
                }
                is DataState.Failure -> context?.showShortToast(it.errorMessage)
            }
        })
    }

    private fun prepareView(exerciseRef: Exercise, data: ExerciseDetailData) {
        val setsList = ArrayList<Cell>()
        // A type that matches none of the three values leaves the list empty, and it is still
        // passed on.
        when (exerciseRef.type) {
            ExerciseRepetitionsType.PERSET.value -> getPersetSetList(
                exerciseRef, setsList
            )
            ExerciseRepetitionsType.FIXED.value -> getFixedSetList(
                exerciseRef, setsList
            )
            ExerciseRepetitionsType.RANGE.value -> getRangeSetList(
                exerciseRef, setsList
            )
        }
        onExerciseDataLoaded(setsList, data)
    }

    /**
     * Values added by the user, taken from the pair's first element, take precedence over the
     * exercise's stored values. Each element becomes a Double: an Int directly, anything else
     * through its string form, so "8" gives 8.0. The second cell argument is always the stored
     * values' count, and the weight minimum is scaled by ten, so 25 becomes 2.5.
     */
    private fun getRangeSetList(exerciseRef: Exercise, setsList: MutableList<Cell>) {
        val userAddedReps = workoutViewModel.getAddedRepsByUser(viewModel.exerciseReference)
        val values = userAddedReps?.first ?: exerciseRef.values ?: ArrayList<Any>()
        values.forEachIndexed { index, element ->
            setsList.add(
                ExerciseRepsEditCell(
                    index, exerciseRef.values?.size ?: 0,
                    ExerciseRepetitionsType.RANGE.value,
                    if (element is Int) element.toDouble() else element.toString().toDouble(),
                    viewModel.getRepsList(),
                    exerciseRef.weight_type,
                    viewModel.WEIGHT_MIN_VALUE / 10.0,
                    viewModel.getWeightList(),
                    exerciseRef.ref_type
                )
            )
        }
    }

    /**
     * This matches getRangeSetList except that it tags each cell as FIXED.
     */
    private fun getFixedSetList(exerciseRef: Exercise, setsList: MutableList<Cell>) {
        val userAddedReps = workoutViewModel.getAddedRepsByUser(viewModel.exerciseReference)
        val values = userAddedReps?.first ?: exerciseRef.values ?: ArrayList<Any>()
        values.forEachIndexed { index, element ->
            setsList.add(
                ExerciseRepsEditCell(
                    index, exerciseRef.values?.size ?: 0,
                    ExerciseRepetitionsType.FIXED.value,
                    if (element is Int) element.toDouble() else element.toString().toDouble(),
                    viewModel.getRepsList(),
                    exerciseRef.weight_type,
                    viewModel.WEIGHT_MIN_VALUE / 10.0,
                    viewModel.getWeightList(),
                    exerciseRef.ref_type
                )
            )
        }
    }

    /**
     * This matches getRangeSetList except that it tags each cell as PERSET.
     */
    private fun getPersetSetList(exerciseRef: Exercise, setsList: MutableList<Cell>) {
        val userAddedReps = workoutViewModel.getAddedRepsByUser(viewModel.exerciseReference)
        val values = userAddedReps?.first ?: exerciseRef.values ?: ArrayList<Any>()
        values.forEachIndexed { index, element ->
            setsList.add(
                ExerciseRepsEditCell(
                    index, exerciseRef.values?.size ?: 0,
                    ExerciseRepetitionsType.PERSET.value,
                    if (element is Int) element.toDouble() else element.toString().toDouble(),
                    viewModel.getRepsList(),
                    exerciseRef.weight_type,
                    viewModel.WEIGHT_MIN_VALUE / 10.0,
                    viewModel.getWeightList(),
                    exerciseRef.ref_type
                )
            )
        }
    }

    /**
     * This receives the cells in value order together with the loaded exercise details.
     */
    abstract fun onExerciseDataLoaded(list: List<Cell>, data: ExerciseDetailData)

    abstract fun onError(message: String)
}
