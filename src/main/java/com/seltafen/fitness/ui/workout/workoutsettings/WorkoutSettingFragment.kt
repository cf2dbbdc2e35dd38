/*
 * Shows a settings panel over a running workout or cardio session and lets the user toggle its
 * options. On view creation it reads the "WorkoutType" argument and picks the workout or cardio
 * view model scoped to the parent fragment, so both fragments share one settings state. It then
 * shows only the switches that fit the session, seeds each switch from the view model, and wires
 * listeners that write changes back. Mute and show-video changes are also sent as Intents to the
 * parent's listener. Closing pops this panel and asks the parent to resume.
 */
package com.seltafen.fitness.ui.workout.workoutsettings

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.workout.utils.CardioType
import com.seltafen.fitness.support.extension.toggleVisibility
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.core.ChildFragmentListener
import com.seltafen.fitness.ui.workout.BaseWorkoutViewModel
import com.seltafen.fitness.ui.workout.LiveCardioFragment
import com.seltafen.fitness.ui.workout.LiveCardioViewModel
import com.seltafen.fitness.ui.workout.LiveWorkoutFragment
import com.seltafen.fitness.ui.workout.LiveWorkoutViewModel
import com.seltafen.fitness.ui.workout.SingleVideoFragment
import com.seltafen.repository.prefs.AppPreference
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class WorkoutSettingFragment : BaseFragment<LiveWorkoutViewModel>() {
    /**
     * Fetched only when first read, with no synchronization, so it assumes access from a single
     * thread; it backs the viewModel override.
     */
    private val viewModelLazy by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel<LiveWorkoutViewModel>()
    }

    /**
     * Set only in onViewCreated when arguments exist; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var liveViewModel: BaseWorkoutViewModel
    val appPreference : AppPreference by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments nothing is set up: switches keep their layout defaults and the close
        // button does nothing.
        if (arguments != null) {
            // Any type other than the WORKOUT value, including a missing one, falls to the cardio
            // view model. Scoping to requireParentFragment returns the instance the parent already
            // holds for that class, if it made one.
            liveViewModel = if (arguments!!.getString("WorkoutType") == HomeDataUtils.WorkoutTypes.WORKOUT.value) {
                ViewModelProviders.of(requireParentFragment(),
                    LiveWorkoutViewModel
                        .PrefViewModelFactory(requireActivity().application,appPreference))
                    .get(LiveWorkoutViewModel::class.java)
            } else {
                ViewModelProviders.of(requireParentFragment(),
                    LiveCardioViewModel
                        .PrefViewModelFactory(requireActivity().application,appPreference))
                    .get(LiveCardioViewModel::class.java)
            }

            // The title is the session or cardio label followed by the settings label, read from
            // string resources.
            if (arguments!!.getString("WorkoutType") == HomeDataUtils.WorkoutTypes.WORKOUT.value)
                requireView().findViewById<AppCompatTextView>(R.id.tvSettingsText).text = "${getString(com.seltafen.fitness.ui.R.string
                    .session)} ${getString(com.seltafen.fitness.ui.R.string.settings)}"
            else
                requireView().findViewById<AppCompatTextView>(R.id.tvSettingsText).text = "${getString(com.seltafen.fitness.ui.R.string
                    .cardio)} ${getString(com.seltafen.fitness.ui.R.string.settings)}"
            // Switch values are set before listeners are attached, so seeding does not fire
            // listeners or send mute and show-video Intents to the parent.
            toggleVideoButtonsVisibility()
            setSwitchDefaultValues()
            setupListeners()
        }
    }

    private fun toggleVideoButtonsVisibility(){
        val isWorkout = (requireArguments().getString("WorkoutType")==HomeDataUtils.WorkoutTypes.WORKOUT.value)
        val isCardio = (requireArguments().getString("WorkoutType")==HomeDataUtils.WorkoutTypes.CARDIO.value)
        // The cast runs only for the workout type because && stops when isWorkout is false, and
        // that type always gets a LiveWorkoutViewModel.
        val isShowMuteVideoButton = isWorkout && !(liveViewModel as LiveWorkoutViewModel).isAudioDisabled()
        requireView().findViewById<SwitchCompat>(R.id.switchMuteVideo)
            .toggleVisibility(isShowMuteVideoButton)
        requireView().findViewById<SwitchCompat>(R.id.switchShowVideo).toggleVisibility(isWorkout)

        requireView().findViewById<SwitchCompat>(R.id.switchLog).toggleVisibility(isWorkout && liveViewModel.isLoggableWorkout())

        // For example, a HIIT cardio session shows the speech and ding switches, while a workout
        // whose isSingleVideo is true hides them. A null workout under the workout type shows
        // them, since null is not equal to true.
        val isVisible = (isWorkout && liveViewModel.workout?.isSingleVideo != true) || (isCardio && liveViewModel.workout?.subType == CardioType.HIIT.value)
            requireView().findViewById<SwitchCompat>(R.id.switchSpeechAssistance)
                .toggleVisibility(isVisible)
        requireView().findViewById<SwitchCompat>(R.id.switchExerciseDing)
                .toggleVisibility(isVisible)
        }

    /**
     * Hidden switches are seeded too, so their state stays matched to the view model.
     */
    private fun setSwitchDefaultValues() {
        //setting default values to switches
        requireView().findViewById<SwitchCompat>(R.id.switchAutoJump).isChecked =
            liveViewModel.autoScrollEnabled
        requireView().findViewById<SwitchCompat>(R.id.switchMuteVideo).isChecked =
            liveViewModel.videoMute
        requireView().findViewById<SwitchCompat>(R.id.switchShowVideo).isChecked =
            liveViewModel.showVideo
        requireView().findViewById<SwitchCompat>(R.id.switchLog).isChecked =
            liveViewModel.logRepWeight
        requireView().findViewById<SwitchCompat>(R.id.switchSpeechAssistance).isChecked =
            liveViewModel.speechAssistance
        requireView().findViewById<SwitchCompat>(R.id.switchExerciseDing).isChecked =
                liveViewModel.exerciseDing
    }

    private fun setupListeners() {
        // The parent is found by the LiveWorkoutFragment class-name tag. If no fragment has that
        // tag, or it is not a ChildFragmentListener, the listener is null and switch changes
        // update only the view model.
        val liveFragment: Fragment? =
            parentFragmentManager.findFragmentByTag(LiveWorkoutFragment::class.java.name)
        this.childFragmentListener = liveFragment as? ChildFragmentListener
        requireView().findViewById<SwitchCompat>(R.id.switchAutoJump)
            .setOnCheckedChangeListener { _, isChecked ->
                liveViewModel.autoScrollEnabled = isChecked
            }
        requireView().findViewById<SwitchCompat>(R.id.switchMuteVideo)
            .setOnCheckedChangeListener { _, isChecked ->
                liveViewModel.videoMute = isChecked
                // The receiver reads the new state from the "videoMute" boolean extra.
                this.childFragmentListener?.setupFragmentAction(
                    Intent(ACTION_SWITCH_MUTE_VIDEO).apply {
                        putExtra("videoMute", isChecked)
                    }
                )
            }
        requireView().findViewById<SwitchCompat>(R.id.switchShowVideo)
            .setOnCheckedChangeListener { _, isChecked ->
                liveViewModel.showVideo = isChecked
                // The receiver reads the new state from the "showVideo" boolean extra.
                this.childFragmentListener?.setupFragmentAction(
                    Intent(ACTION_SWITCH_SHOW_VIDEO).apply {
                        putExtra("showVideo", isChecked)
                    }
                )
            }
        requireView().findViewById<SwitchCompat>(R.id.switchLog)
            .setOnCheckedChangeListener { _, isChecked ->
                liveViewModel.logRepWeight = isChecked
            }

        requireView().findViewById<SwitchCompat>(R.id.switchSpeechAssistance)
        .setOnCheckedChangeListener { _, isChecked ->
            liveViewModel.speechAssistance = isChecked
        }
        requireView().findViewById<SwitchCompat>(R.id.switchExerciseDing)
                .setOnCheckedChangeListener { _, isChecked ->
                    liveViewModel.exerciseDing = isChecked
                }

        // Tapping close pops this panel and resumes the session.
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            onWorkoutResume()
        }
    }

    private fun onWorkoutResume() {
        // popBackStack is queued, not run at once, so parentFragment can still be read on the next
        // line.
        parentFragmentManager.popBackStack()
        // Only the cast that matches the parent's type makes its call; the others are null and do
        // nothing.
        val fragment = parentFragment
        (fragment as? LiveWorkoutFragment)?.onResumeExercise()
        (fragment as? LiveCardioFragment)?.onResumeExercise()
        (fragment as? SingleVideoFragment)?.requestResume()
    }

    override fun getLayoutRes(): Int = R.layout.fragment_workout_setting

    /**
     * The base class reads this lazily fetched shared LiveWorkoutViewModel, while switch state
     * goes through liveViewModel.
     */
    override val viewModel: LiveWorkoutViewModel get() = viewModelLazy

    override fun navigationBarColor(): Int = R.color.black
    override fun statusBarColor(): Int = R.color.black

    companion object {
        /**
         * The type should be one of the WorkoutTypes values, since onViewCreated compares the
         * "WorkoutType" argument against them.
         */
        fun newInstance(type: String): WorkoutSettingFragment {
            val fragment = WorkoutSettingFragment()
            val bundle = Bundle()
            bundle.putString("WorkoutType", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}

/**
 * Intent action the parent's listener can match to apply a video mute change.
 */
const val ACTION_SWITCH_MUTE_VIDEO: String = "action_switch_mute_video"

/**
 * Intent action the parent's listener can match to show or hide the video.
 */
const val ACTION_SWITCH_SHOW_VIDEO: String = "action_switch_show_video"
