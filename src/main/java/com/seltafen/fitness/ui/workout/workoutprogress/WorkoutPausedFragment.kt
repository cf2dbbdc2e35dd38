/*
 * Shows the pause screen for a running workout or cardio session and sends its four buttons'
 * actions to the session view model owned by the parent fragment. newInstance stores a type string
 * in the arguments, and viewInitialization reads it to pick LiveWorkoutViewModel or
 * LiveCardioViewModel, attach click listeners and set the labels. Resume pops this screen and
 * tells the parent to continue. Mark complete, save-and-quit and a confirmed quit each act on that
 * shared view model and stop Google Fit recording.
 */
package com.seltafen.fitness.ui.workout.workoutprogress

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.ui.R as UiR
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.googlefit.GoogleFitApi
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.fitness.ui.workout.BaseWorkoutViewModel
import com.seltafen.fitness.ui.workout.LiveCardioFragment
import com.seltafen.fitness.ui.workout.LiveCardioViewModel
import com.seltafen.fitness.ui.workout.LiveWorkoutFragment
import com.seltafen.fitness.ui.workout.LiveWorkoutViewModel
import com.seltafen.fitness.ui.workout.SingleVideoFragment
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.prefs.AppPreference

import org.koin.android.ext.android.inject

class WorkoutPausedFragment : BaseFragment<LiveWorkoutViewModel>(), FragmentNavigation,
    View.OnClickListener {

    /**
     * Click handling in this class goes through liveViewModel, not this injected instance.
     */
    override val viewModel: LiveWorkoutViewModel by inject()

    lateinit var resumeText: String
    lateinit var quitText: String
    lateinit var pausedText: String

    val appPreference: AppPreference by inject()
    /**
     * Assigned in the same arguments block that attaches the click listeners, so onClick never
     * reaches it unset.
     */
    lateinit var liveViewModel: BaseWorkoutViewModel

    override fun getLayoutRes() = R.layout.fragment_workout_paused

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        requireView().apply {
            val btnResume = findViewById<AppCompatTextView>(R.id.btnResume)
            val btnCompleteWorkout = findViewById<AppCompatTextView>(R.id.btnMarkComplete)
            val btnQuitWorkout = findViewById<AppCompatTextView>(R.id.btnQuitWorkout)
            val tvSaveAndQuit = findViewById<AppCompatTextView>(R.id.tvSaveAndQuit)

            // Argument order matters: the first view, btnResume, gets the highlighted background
            // and the other three get the normal one.
            changeBackground(btnResume, btnCompleteWorkout, btnQuitWorkout, tvSaveAndQuit)
            // Everything below runs only when arguments exist; without them no listeners are
            // attached and no labels are set.
            arguments?.let {
                // The view model is scoped to the parent fragment so actions here reach the running session
                if (it.getString(WORKOUT_TYPE) == HomeDataUtils.WorkoutTypes.WORKOUT.value) {
                    // Only the exact WORKOUT value selects LiveWorkoutViewModel; CARDIO, any other
                    // string and a missing type all fall to LiveCardioViewModel.
                    liveViewModel = ViewModelProviders.of(
                        requireParentFragment(),
                        LiveWorkoutViewModel.PrefViewModelFactory(
                            requireActivity().application,
                            appPreference
                        )
                    )[LiveWorkoutViewModel::class.java]
                } else {
                    liveViewModel = ViewModelProviders.of(
                        requireParentFragment(),
                        LiveCardioViewModel.PrefViewModelFactory(
                            requireActivity().application,
                            appPreference
                        )
                    )[LiveCardioViewModel::class.java]
                }

                requireView().findViewById<AppCompatTextView>(R.id.btnQuitWorkout)
                    .setOnClickListener(this@WorkoutPausedFragment)
                requireView().findViewById<AppCompatTextView>(R.id.btnMarkComplete)
                    .setOnClickListener(this@WorkoutPausedFragment)
                requireView().findViewById<AppCompatTextView>(R.id.tvSaveAndQuit)
                    .setOnClickListener(this@WorkoutPausedFragment)
                requireView().findViewById<AppCompatTextView>(R.id.btnResume)
                    .setOnClickListener(this@WorkoutPausedFragment)

                // Any type other than CARDIO gets the session texts; with no type at all the three
                // lateinit texts stay unset and the assignments below throw
                // UninitializedPropertyAccessException.
                arguments?.getString(WORKOUT_TYPE)?.let { workout ->
                    if (workout != HomeDataUtils.WorkoutTypes.CARDIO.value) {
                        // Both branches set the same resume and quit texts; only the prefix of
                        // pausedText differs, giving session plus paused or cardio plus paused.
                        resumeText = getString(UiR.string.resume)
                        quitText = getString(UiR.string.quit)
                        pausedText = getString(UiR.string.session) + " " + getString(UiR.string.paused)
                    } else {
                        resumeText = getString(UiR.string.resume)
                        quitText = getString(UiR.string.quit)
                        pausedText = getString(UiR.string.cardio) + " " + getString(UiR.string.paused)
                    }
                }
                requireView().findViewById<AppCompatTextView>(R.id.btnQuitWorkout).text = quitText
                requireView().findViewById<AppCompatTextView>(R.id.btnResume).text = resumeText
                requireView().findViewById<AppCompatTextView>(R.id.tvPausedText).text = pausedText
            }
        }
    }

    /**
     * A null view or an unlisted id falls through and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnQuitWorkout -> {
                showPopup()
            }
            R.id.btnMarkComplete -> {
                // The finish flag is set before markComplete is called. Unlike the other exits,
                // this path does not pop any back stack here.
                GoogleFitApi.stopWorkoutRecording(requireActivity())
                liveViewModel.workoutFinishLiveData.value = true
                liveViewModel.markComplete()
            }
            R.id.btnResume -> onWorkoutResume()
            R.id.tvSaveAndQuit -> {
                // completeLater runs before the screen is popped, so the view model is called
                // while this fragment is still attached.
                liveViewModel.completeLater()
                finishWorkout()
            }
        }
    }

    private fun finishWorkout() {
        // Pops the activity's back stack, not parentFragmentManager as resume does. When the
        // fragment has no activity, recording is not stopped either.
        activity?.let {
            GoogleFitApi.stopWorkoutRecording(it)
            it.supportFragmentManager.popBackStack()
        }
    }

    private fun showPopup() {
        // Yes purges day-wise data and then leaves through finishWorkout. No resumes the session,
        // just like the resume button.
        DialogPopup.setTitle(getString(UiR.string.quitWorkoutTitle))
            .setMessage(getString(UiR.string.quitWorkoutMessage))
            .setPositiveButtonText(getString(UiR.string.yes)) {
                liveViewModel.purgeDayWise()
                finishWorkout()
            }.isCancellable(true)
            .setNegativeButtonText(getString(UiR.string.no)) {
                onWorkoutResume()
            }
            .show(parentFragmentManager)
    }

    /**
     * Needs at least four views; passing fewer throws ArrayIndexOutOfBoundsException.
     */
    private fun changeBackground(vararg view: View) {
        activity?.let {
            // Any '#' is stripped and one is prepended, so an accent of "FF5722" or "#FF5722" both
            // parse as "#FF5722". With no trainer or no accent, the drawable stays untinted.
            // Color.parseColor throws IllegalArgumentException for a malformed accent.
            val drawable = ContextCompat.getDrawable(it, R.drawable.background_btn_high)
            TrainerRepository.getTrainer()?.getAffirmAccent()?.let { accent ->
                drawable?.setTint(Color.parseColor("#" + accent.replace("#", "")))
            }
            view[0].background = drawable
        } ?: view[0].setBackgroundResource(R.drawable.background_btn_high)
        view[1].setBackgroundResource(R.drawable.background_btn_normal)
        view[2].setBackgroundResource(R.drawable.background_btn_normal)
        view[3].setBackgroundResource(R.drawable.background_btn_normal)
    }

    private fun onWorkoutResume() {
        // The fragment pops itself first, then notifies whichever of the three parent types
        // matches. Any other parent only sees the pop.
        parentFragmentManager.popBackStack()
        (parentFragment as? LiveWorkoutFragment)?.onResumeExercise()
        (parentFragment as? LiveCardioFragment)?.onResumeExercise()
        (parentFragment as? SingleVideoFragment)?.requestResume()
    }

    /**
     * Black system bars match the paused screen for both navigation and status bars.
     */
    override fun navigationBarColor() = R.color.black

    override fun statusBarColor() = R.color.black

    companion object {

        /**
         * Key under which newInstance stores the type and viewInitialization reads it back.
         */
        private const val WORKOUT_TYPE = "WorkoutType"

        /**
         * The type string is matched against HomeDataUtils.WorkoutTypes values; other strings
         * get the session texts.
         */
        fun newInstance(type: String) =
            WorkoutPausedFragment().apply {
                // Kept in the fragment arguments, so the type is still there when the framework
                // re-creates the fragment.
                arguments = Bundle().apply {
                    putString(WORKOUT_TYPE, type)
                }
            }
    }
}
