/*
 * Base for fragments that list the exercises assigned in the workout held by the view model shared
 * with the host activity. After the base fragment prepares the view, it observes
 * workoutAssignedLiveData for the view's lifetime. Successful results reach
 * onGetWorkoutAssignedResponse as cells, and failures appear as a short toast.
 */
package com.seltafen.fitness.modules.workout.view

import android.view.View
import com.seltafen.fitness.modules.workout.viewmodel.WorkoutDetailViewModel
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import com.google.firebase.firestore.FirebaseFirestore
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class AbstractWorkoutExerciseFragment : BaseFragment<WorkoutDetailViewModel>() {
    protected var isCardio = false

    override val viewModel: WorkoutDetailViewModel by sharedViewModel()
    private val firestore: FirebaseFirestore by inject()

    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)
        observeDataChange()
    }

    private fun observeDataChange() {
        // Nothing here starts a load; the fragment only renders what the shared view model posts.
        viewModel.workoutAssignedLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is DataState.Success -> onGetWorkoutAssignedResponse(it.data)
                is DataState.Failure -> context?.showShortToast(it.errorMessage)
            }
        }
    }

    abstract fun onError(message: String)

    abstract fun onGetWorkoutAssignedResponse(list: List<Cell>)

}
