/*
 * Turns the response to a meal plan schedule request into UI for MealPlanDetailFragment: a
 * blocking success dialog or an error toast.
 */
package com.seltafen.fitness.explore

import android.app.Activity
import com.seltafen.fitness.R
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.repository.model.explorehome.ExploreScheduleProgramResponse

/**
 * Handles the result of adding a meal plan to the schedule.
 */
internal class MealPlanScheduleResultHandler(private val fragment: MealPlanDetailFragment) :
    (DataState<ExploreScheduleProgramResponse>) -> Unit {

    override fun invoke(value: DataState<ExploreScheduleProgramResponse>) {

        // Only Success and Failure are handled; any other state falls through with no effect.
        when (value) {
            is DataState.Success -> {
                // The dialog cannot be cancelled, so Done is the only way out and always ends the
                // activity with RESULT_OK.
                DialogPopup.setTitle(fragment.getString(R.string.mealPlanScheduleSuccessTitle))
                    .setMessage(fragment.getString(R.string.mealPlanAddToScheduleSuccess))
                    .isCancellable(false)
                    .setNegativeButtonText(fragment.getString(R.string.done)) {
                        // RESULT_OK lets the caller react to the schedule being added.
                        fragment.activity?.setResult(Activity.RESULT_OK)
                        // setResult must come before finish for the result to reach the caller;
                        // both calls are skipped if the fragment has no activity.
                        fragment.activity?.finish()
                    }
                    .show(fragment.childFragmentManager)

            }

            is DataState.Failure -> {
                // Failure only shows the error message; the activity stays open so the user can
                // retry.
                fragment.showLongToast(value.errorMessage)
            }
        }
    }

}
