/*
 * Shows a bottom sheet that embeds an ExerciseDetailFragment for the exercise path passed through
 * instance(). In onViewCreated it finds the LiveWorkoutViewModel kept by the parent fragment, or
 * by the activity's workout_details fragment when there is no parent. It then adds the child
 * fragment. Closing the sheet asks that view model to resume the workout.
 */
package com.seltafen.fitness.ui.workout.exercisedetail

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.workout.viewmodel.ExerciseDetailViewModel
import com.seltafen.fitness.ui.workout.LiveWorkoutViewModel
import com.seltafen.repository.prefs.AppPreference
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class ExerciseDetailSheetFragment : BottomSheetDialogFragment() {

    val viewModel by viewModel<ExerciseDetailViewModel>()
    val appPreference by inject<AppPreference>()

    /**
     * Set in onViewCreated and read in onDismiss, so the view must have been created before the
     * sheet is dismissed.
     */
    lateinit var liveViewModel: LiveWorkoutViewModel

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_exercise_detail_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a parent fragment, share the view model of the activity's workout details fragment
        var parentFragment = parentFragment
        if (parentFragment == null) parentFragment =
            requireActivity().supportFragmentManager.findFragmentById(R.id.workout_details)
        // The view model is looked up in the chosen fragment's store, so the sheet gets that
        // fragment's existing instance and the factory only builds one when none exists. If
        // neither lookup finds a fragment, the !! throws.
        liveViewModel = ViewModelProviders.of(
                parentFragment!!,
            LiveWorkoutViewModel.PrefViewModelFactory(
                    requireActivity().application,
                appPreference
        )
        ).get(LiveWorkoutViewModel::class.java)
        // Without a path no child is added, and the sheet shows only its empty layout.
        val path = arguments?.getString(KEY_EXERCISE_PATH)
        if (path != null) {
            childFragmentManager.beginTransaction().add(
                R.id.ex_container, ExerciseDetailFragment.newInstance(path)
            ).commit()
        }
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether the user swipes the sheet away or it is closed in code.
        liveViewModel.requestResume()
    }

    companion object {
        const val KEY_EXERCISE_PATH = "key_exercise_path"

        /**
         * This is the only place the path argument is set, so build the sheet through it rather
         * than the bare constructor.
         */
        fun instance(docPath: String): ExerciseDetailSheetFragment {
            return ExerciseDetailSheetFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_EXERCISE_PATH, docPath)
                }
            }
        }
    }
}
