/*
 * Abstract base fragment that watches the user-reps results on the activity-shared
 * WorkoutDetailViewModel. Once preparation finishes, it registers an observer that passes each
 * successful cell list to the subclass through onGetWorkoutUserRepsResponse. A failed result shows
 * a short toast.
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

abstract class AbstractWorkoutUserRepsFragment : BaseFragment<WorkoutDetailViewModel>() {
    protected var isCardio: Boolean = false
    /**
     * Sharing the activity-scoped instance lets this fragment see results that other fragments
     * trigger.
     */
    override val viewModel by sharedViewModel<WorkoutDetailViewModel>()
    private val firestore by inject<FirebaseFirestore>()
    override fun onPreparationFinished(view: View) {
        super.onPreparationFinished(view)
        observeDataChange()
    }

    /**
     * It will observe viewModel LiveData
     */
    private fun observeDataChange() {
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed.
        viewModel.workoutUserRepsLiveData.observe(viewLifecycleOwner) {
            when (it) {
                is DataState.Success -> {
                    onGetWorkoutUserRepsResponse(it.data)
                }
                is DataState.Failure -> context?.showShortToast(it.errorMessage)
            }
        }
    }

    abstract fun onGetWorkoutUserRepsResponse(list: List<Cell>)

    abstract fun onError(message: String)

}
