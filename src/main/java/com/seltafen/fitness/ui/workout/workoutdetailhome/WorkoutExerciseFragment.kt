/*
 * Shows a workout's detail cells in a vertical RecyclerView and routes clicks on them. The adapter
 * starts empty when the view is created and gets a new list each time onGetWorkoutAssignedResponse
 * delivers one. A header click closes the hosting activity, and an exercise card click opens that
 * exercise's detail screen in the workout_details container.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailCardExerciseCell
import com.seltafen.fitness.modules.workout.cell.workoutDetail.WorkoutDetailHeaderCell
import com.seltafen.fitness.modules.workout.view.AbstractWorkoutExerciseFragment
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.workout.exercisedetail.ExerciseDetailFragment
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.WorkoutDetailAdapter
import com.seltafen.fitness.ui.workout.workoutdetailhome.adapter.delegate.OnTabSelectListener
import kotlinx.android.synthetic.main.fragment_workout_exercise.view.*

class WorkoutExerciseFragment : AbstractWorkoutExerciseFragment(),
        WorkoutDetailAdapter.ButtonClickListener,
        View.OnClickListener,
        FragmentNavigation,
        OnTabSelectListener {

    companion object {
        fun newInstance(): WorkoutExerciseFragment {
            return WorkoutExerciseFragment()
        }
    }

    // Set only in onViewCreated, so onGetWorkoutAssignedResponse must not run before that; reading
    // this lateinit property earlier throws.
    lateinit var rvAdapter: WorkoutDetailAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list starts with no cells, and the real cells arrive later through
        // onGetWorkoutAssignedResponse.
        rvAdapter = WorkoutDetailAdapter(emptyList(), this, this)
        requireView().rvWorkoutDetail.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().rvWorkoutDetail.adapter = rvAdapter
    }

    override fun onCellClick(cell: Cell) {
        // Cells of any type other than these two are ignored.
        when (cell) {
            is WorkoutDetailHeaderCell -> {
                activity?.finish()
            }
            is WorkoutDetailCardExerciseCell -> {
                startExerciseDetail(cell.exerciseRef)
            }
        }
    }

    private fun startExerciseDetail(exerciseRef: String) {
        // The host activity is cast to BaseActivity, so hosting this fragment in any other
        // activity type makes this cast throw ClassCastException.
        startFragment(requireActivity() as BaseActivity<*>,
                R.id.workout_details,
                ExerciseDetailFragment.newInstance(
                        exerciseRef
                ), true)
    }

    override fun onGetWorkoutAssignedResponse(list: List<Cell>) {
        rvAdapter.updateList(list)
    }

    override fun onError(message: String) {
        // An error only shows a toast and leaves the list's current contents in place.
        showToast(message)
    }

    override fun onClick(v: View) {
    }

    override fun getLayoutRes() = R.layout.fragment_workout_exercise
    override fun onTabSelected(position: Int) {

    }
}
