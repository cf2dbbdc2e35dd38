/*
 * Base for fragments that show a workout's detail list from the view model they share with the
 * host activity. Once the base fragment finishes preparing the view, it reads the workout and
 * selected date from the arguments and registers its observers before calling setUp. Successful
 * loads reach onGetWorkoutDetailResponse as cells, failures reach onError, and each aggregate
 * change rebuilds the list.
 */
package com.seltafen.fitness.modules.workout.view

import android.view.View
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.repository.data.Workout
import com.seltafen.repository.data.WorkoutType
import com.google.firebase.firestore.FirebaseFirestore
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class AbstractWorkoutDetailFragment : BaseFragment<WorkoutDetailViewModel>() {
    /**
     * Passed to setUp as is; it stays false unless set before onPreparationFinished runs.
     */
    protected var isCardio = false


    override val viewModel: WorkoutDetailViewModel by sharedViewModel()
    private val firestore: FirebaseFirestore by inject()

    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)
        observeDataChange()
    }

    private fun observeDataChange() {
        // requireArguments throws if the fragment has no arguments, while a missing workoutData or
        // selectedDate entry becomes null and is handed to setUp.
        val workout = requireArguments().getParcelable<Workout>("workoutData")
        val selectedDate = requireArguments().getString("selectedDate")
        // Observers are bound to viewLifecycleOwner, so they stop with the view rather than the
        // fragment.
        viewModel.workoutLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is DataState.Success -> onGetWorkoutDetailResponse(it.data)
                is DataState.Failure -> onError(it.errorMessage)
            }
        }
        viewModel.workoutAggregateObserver()
            .observe(viewLifecycleOwner) {
                // The cardio flag is recomputed from the current workout's type on each emission
                // instead of using isCardio, and the emitted value itself is ignored.
                viewModel.prepareList(viewModel.getWorkout().type == WorkoutType.CARDIO.value)
            }
        viewModel.setUp(workout, isCardio, selectedDate)
    }


    abstract fun onError(message: String)

    abstract fun onGetWorkoutDetailResponse(list: List<Cell>)

}
