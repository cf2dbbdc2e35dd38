/*
 * Lets the user edit the sets of one exercise (reps, plus weight for weighted exercises) and save
 * them. newInstance stores the exercise document path and the group index as arguments. When
 * onExerciseDataLoaded delivers the cells, the fragment builds the list with swipe-to-delete and
 * wires the save button. From then on, localValues is the working list that adapter callbacks,
 * swipes and additions change. Saving turns localValues into per-set maps, passes them to
 * workoutViewModel with the exercise reference, then goes back.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.cell.exerciseDetail.ExerciseDetailData
import com.seltafen.fitness.modules.workout.cell.exerciseDetail.ExerciseRepsEditCell
import com.seltafen.fitness.modules.workout.utils.ExerciseRepetitionsType
import com.seltafen.fitness.modules.workout.utils.ExerciseType
import com.seltafen.fitness.modules.workout.view.AbstractWorkoutExerciseRepsEditFragment
import com.seltafen.fitness.support.extension.localeDouble
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.helper.SwipeToDeleteCallback
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.UserRepsEditAdapter
import com.google.firebase.firestore.DocumentReference
import kotlinx.android.synthetic.main.fragment_workout_exercise_edit.view.*

class WorkoutExerciseRepsEditFragment : AbstractWorkoutExerciseRepsEditFragment(),
        UserRepsEditAdapter.EditRepsInteractionListener,
        View.OnClickListener,
        FragmentNavigation {
    companion object {
        fun newInstance(exercise: DocumentReference, groupIndex: Int): WorkoutExerciseRepsEditFragment {
            return WorkoutExerciseRepsEditFragment().apply {
                this.arguments = Bundle().apply {
                    this.putString(EXERCISEID, exercise.path)
                    this.putInt(GROUPINDEX, groupIndex)
                }
            }
        }
    }

    private lateinit var repsEditAdapter: UserRepsEditAdapter
    // Working list of sets in display order; rows are removed by adapter position, so its order
    // must match the adapter's rows.
    var localValues: MutableList<ExerciseRepsEditCell> = mutableListOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().ivBackButton.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    // The adapter and swipe handling are built here rather than in onViewCreated, so the list is
    // only set up once exercise data arrives.
    override fun onExerciseDataLoaded(list: List<Cell>, data: ExerciseDetailData) {
        repsEditAdapter = UserRepsEditAdapter(mutableListOf(), this)
        requireView().tvUserReps.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().tvUserReps.adapter = repsEditAdapter
        val swipeToDeleteCallback = object : SwipeToDeleteCallback(requireContext()) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The swiped row's adapter position is used as the index into localValues; for
                // example, swiping the second row removes localValues[1].
                localValues.removeAt(viewHolder.adapterPosition)
                repsEditAdapter.updateList(localValues)
            }
        }

        val itemTouchHelper = ItemTouchHelper(swipeToDeleteCallback)
        itemTouchHelper.attachToRecyclerView(requireView().tvUserReps)
        // The cast keeps the very list object the caller passed, so later edits to localValues
        // change that list too. Since swipes and additions add to and remove from it, that list
        // must support add and remove.
        localValues = list as MutableList<ExerciseRepsEditCell>
        repsEditAdapter.updateList(list)
        requireView().tvTitle.text = data.name
        setupListener()
    }

    private fun setupListener() {
        requireView().button.setOnClickListener {
            val repsData = mutableListOf<Any>()
            // The edited sets and the exercise reference are sent in one call, and the screen is
            // left right after without waiting for any result.
            workoutViewModel.saveUserRepsData(
                    getRepsData(),
                    viewModel.exerciseReference
            )
            activity?.onBackPressed()
        }
    }

    // Each set becomes a one-entry map keyed by its setIndex plus one. For example, setIndex 0
    // with selectedRep 12.0 gives "1" to {value: "12.0"}; a weight entry is added only when the
    // exercise type is REPS_W_WEIGHT.
    private fun getRepsData(): List<Map<String, Map<String, String>>> {
        val repsData = mutableListOf<Map<String, Map<String, String>>>()
        localValues.forEach {
            val valueMap = mutableMapOf<String, String>()
            valueMap["value"] = it.selectedRep.toString()
            if (viewModel.exerciseType == ExerciseType.REPS_W_WEIGHT.value) {
                valueMap["weight"] = it.selectedWeight.toString()
            }
            repsData.add(mapOf((it.setIndex + 1).toString() to valueMap))
        }
        return repsData
    }

    override fun onError(message: String) {
        showToast(message)
    }

    override fun getLayoutRes(): Int = R.layout.fragment_workout_exercise_edit

    // The set is matched by setIndex, not by list position, so the right set is updated after
    // deletions shift positions; an unknown setIndex changes nothing.
    override fun onCellRepCountChanged(newCount: Double, cell: ExerciseRepsEditCell) {
        localValues.firstOrNull { it.setIndex == cell.setIndex }?.selectedRep = newCount
    }

    override fun onCellWeightCountChanged(newCount: String, cell: ExerciseRepsEditCell) {
        localValues.firstOrNull { it.setIndex == cell.setIndex }?.selectedWeight = newCount.localeDouble()
    }

    override fun onClick(v: View) {}
    override fun onCellAdded() {
        // A new set copies the last set's count, types, selected reps and weight, and option
        // lists. For example, sets with setIndex 0 and 2 give the new set setIndex 3.
        val cell = if (localValues.size != 0) {
            // The new setIndex is one past the highest index in use, so it stays unique after a
            // deletion.
            ExerciseRepsEditCell(
                    localValues.fold(-1) { acc, c -> maxOf(acc, c.setIndex) } + 1,
                    localValues.last().setCount,
                    localValues.last().repsType,
                    localValues.last().selectedRep,
                    localValues.last().repsList,
                    localValues.last().weightType,
                    localValues.last().selectedWeight,
                    localValues.last().weightList,
                    localValues.last().exerciseType
            )
        } else {
            // With no sets yet, the defaults come from the view model and the selected exercise:
            // setIndex 0, per-set repetitions, the minimum reps, and a weight of WEIGHT_MIN_VALUE
            // divided by ten.
            ExerciseRepsEditCell(
                    localValues.size,
                    0,
                    ExerciseRepetitionsType.PERSET.value,
                    viewModel.REPS_MIN_VALUE.toDouble(),
                    viewModel.getRepsList(),
                    selectedExercise.weight_type,
                    viewModel.WEIGHT_MIN_VALUE.div(10.0),
                    viewModel.getWeightList(),
                    viewModel.exerciseType
            )
        }
        localValues.add(cell)
        repsEditAdapter.updateList(localValues)
    }

    override fun onCellDeleted(cell: ExerciseRepsEditCell) {
    }
}
