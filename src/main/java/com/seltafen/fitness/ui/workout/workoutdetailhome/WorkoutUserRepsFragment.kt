/*
 * Shows the user's recorded reps for a workout in a vertical list and turns taps on its cells into
 * navigation. The list starts empty and is replaced whenever onGetWorkoutUserRepsResponse delivers
 * new cells. Because rvAdapter is lateinit and is only assigned in onViewCreated, a response that
 * arrives before the view exists would throw. A tap on the header cell closes the host activity. A
 * tap on a rep cell opens the rep and weight editor inside the workout_details container.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailHeaderCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutUserRepCell
import com.seltafen.fitness.modules.workout.view.AbstractWorkoutUserRepsFragment
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.workout.RepWeightEditFragment
import com.seltafen.fitness.ui.workout.exercisedetail.ExerciseDetailFragment
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.WorkoutDetailUserRepsAdapter

class WorkoutUserRepsFragment :
    AbstractWorkoutUserRepsFragment(),
    WorkoutDetailUserRepsAdapter.ButtonClickListener,
    View.OnClickListener,
    FragmentNavigation {
    companion object {

        fun newInstance() = WorkoutUserRepsFragment()
    }

    override fun getLayoutRes() = R.layout.fragment_workout_exercise_user_reps
    lateinit var rvAdapter: WorkoutDetailUserRepsAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter starts with no rows and gets its content only through updateList in
        // onGetWorkoutUserRepsResponse.
        rvAdapter = WorkoutDetailUserRepsAdapter(emptyList(), this)
        requireView().findViewById<RecyclerView>(R.id.rvWorkoutDetail).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvWorkoutDetail).adapter = rvAdapter
    }

    override fun onClick(v: View?) {
    }

    /**
     * Only two cell types react to taps, and any other cell is ignored.
     */
    override fun onCellClick(cell: Cell) {
        if (cell is WorkoutDetailHeaderCell) {
            activity?.finish()
        } else if (cell is WorkoutUserRepCell) {
            startEditDetails(cell.exerciseRef, cell.groupIndex)
        }
    }

    private fun startEditDetails(exerciseRef: String, groupIndex: Int) {
        // The editor gets the view model's workoutData and dayId together with the tapped cell's
        // exerciseRef and groupIndex. The cast throws ClassCastException if the host activity is
        // not a BaseActivity.
        startFragment(requireActivity() as BaseActivity<*>, R.id.workout_details, RepWeightEditFragment.instance(viewModel.workoutData, viewModel.dayId, exerciseRef, groupIndex), true, false, true)
    }

    private fun startExerciseDetail(exerciseRef: String) {
        startFragment(requireActivity() as BaseActivity<*>, R.id.workout_details, ExerciseDetailFragment.newInstance(exerciseRef), true)
    }

    /**
     * Replaces the whole list with the delivered cells.
     */
    override fun onGetWorkoutUserRepsResponse(list: List<Cell>) {
        rvAdapter.updateList(list)
    }

    override fun onError(message: String) {
        showToast(message)
    }
}
