/*
 * Shows the countdown and circular progress for one page of the cardio pager. Each page keeps its
 * index in its arguments and, at view setup, takes the view model scoped to the parent fragment,
 * so all pages read the same timer, pause and start state. Only the page whose index matches
 * activeIndex shows timer ticks. A true start value fills the labels from the active cell and
 * starts the progress animation, and pause changes pause or resume it.
 */
package com.seltafen.fitness.ui.workout

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.seltafen.fitness.R
import com.seltafen.fitness.support.extension.toChronometerTimeString
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.CircleProgressbar
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.repository.core.WorkoutDayWiseRepository
import com.seltafen.repository.data.duration
import com.seltafen.repository.prefs.AppPreference

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class CardioTimerFragment : BaseFragment<LiveCardioViewModel>(){
    companion object {
        private const val KEY_POSITION = "key_position"
        /**
         * Builds a page whose pager position is stored under KEY_POSITION, where
         * viewInitialization reads it back.
         */
        fun instance(position: Int): CardioTimerFragment {
            return CardioTimerFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_POSITION, position)
                }
            }
        }
    }

    lateinit var liveViewModel: LiveCardioViewModel


    val appPreference: AppPreference by inject()
    private val viewModelDelegate: LiveCardioViewModel by sharedViewModel()
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // Scoped to the parent fragment rather than to this page, so the parent and every page
        // share one instance and its LiveData.
        liveViewModel = ViewModelProviders.of(
            requireParentFragment(),
            LiveCardioViewModel.PrefViewModelFactory(
                requireActivity().application,
                appPreference
            )
        ).get(LiveCardioViewModel::class.java)
        // Without arguments nothing below is registered; the position is what ties this page to
        // activeIndex.
        arguments?.getInt(KEY_POSITION)?.let { position->
            liveViewModel.cardioTimerLiveData.observe(viewLifecycleOwner,object : Observer<Int>{
                override fun onChanged(t: Int?) {
                    // Every page observes the same timer, so only the active page writes the
                    // value, formatted as chronometer text.
                    if (liveViewModel.activeIndex==position){
                        requireView().findViewById<AppCompatTextView>(R.id.tvTimer)
                            .setText(t!!.toChronometerTimeString())
                }
            }})
            // Bound to the view lifecycle, so it stops when the view is gone;
            // updateState still uses the nullable view.
            liveViewModel.pauseListener.observe (viewLifecycleOwner, object :Observer<Boolean>{
                override fun onChanged(t: Boolean?) {
                    updateState()
                }
            })
            liveViewModel.startWorkoutLiveData.observe(viewLifecycleOwner,object :Observer<Boolean>{
                override fun onChanged(t: Boolean?) {
                    // Only a true value sets up the page; false or null leave the views as they
                    // are.
                    if (t==true){
                        liveViewModel.getActiveCell()?.let { cell ->
                            initViews(cell)
                        }
                    }
                }
            })
            requireView().findViewById<AppCompatImageView>(R.id.liisPause).setOnClickListener(object:
                View.OnClickListener{
                override fun onClick(v: View?) {
                    // Acts only when not already paused; the parent is asked for its paused screen
                    // before the view model is asked to pause, and the safe cast skips that step
                    // for any other parent.
                    if (liveViewModel.pauseListener.value!=true){
                        (parentFragment as? LiveCardioFragment)?.startPausedFragment()
                        liveViewModel.requestPause()
                    }
                }
            })

        }
    }

    private fun initViews(exerciseCell: CardioCell) {
        // A cell with cardioWorkout shows its name and round count and animates over that
        // segment's full duration; a cell without one hides the labels, shows the pause button and
        // animates over what is left of the workout.
        exerciseCell.cardioWorkout?.let {
            requireView().findViewById<AppCompatTextView>(R.id.exerciseName).text =
                exerciseCell.title()
            // True only for high intensity and steady state segments; warm up and cool down pass
            // false.
            Visibility(
                (
                        exerciseCell.type == CardioHIITType.HIGH_INTENSITY.value
                                || exerciseCell.type == CardioHIITType.STEADY_STATE.value
                        ),
                requireView().findViewById<AppCompatTextView>(R.id.tvRotationText),
                requireView().findViewById<AppCompatTextView>(R.id.tvRotationSuffix)
            )
            // rotationCount starts at zero, so rotationCount 0 with 4 rounds reads 1 / 4.
            requireView().findViewById<AppCompatTextView>(R.id.tvRotationSuffix).text =
                "${exerciseCell.rotationCount + 1} / ${exerciseCell.workout.rounds}"
            startProgressAnimation(it.duration(), it.duration())
        } ?: kotlin.run {
            Visibility(
                false,
                requireView().findViewById<AppCompatTextView>(R.id.exerciseName),
                requireView().findViewById<AppCompatTextView>(R.id.tvRotationText),
                requireView().findViewById<AppCompatTextView>(R.id.tvRotationSuffix)
            )
            Visibility(
                true,
                requireView().findViewById<AppCompatImageView>(R.id.liisPause)
            )
            val wo = WorkoutDayWiseRepository.localCopy
            val completed=wo?.dayWise?.completed?:0
            val duration=exerciseCell.workout.duration
            // Seconds left: a duration of 600 with 120 completed gives 480; a missing duration or
            // local copy counts as 0.
            val restDuration=(duration?:0)-completed
            startProgressAnimation(restDuration, exerciseCell.workout.duration?:0)
        }
    }

    /**
     * Cancels any running animation first; for 30 of 120 seconds left and a maxProgress of 100,
     * the start value is 75 and the animation runs for 30000 ms.
     */
    private fun startProgressAnimation(duration: Int,totalDuration:Int) {
        requireView().findViewById<CircleProgressbar>(R.id.progress).cancelAnimation()
        // start from the already elapsed share of the total and animate over the remaining seconds
        val animationDuration = ((1f - duration.toFloat() / totalDuration)
                * requireView().findViewById<CircleProgressbar>(R.id.progress).maxProgress)
        requireView().findViewById<CircleProgressbar>(R.id.progress)
            .setProgressWithAnimation(animationDuration,   (duration) * 1000)
    }


    /**
     * Reads pauseListener's current value, so both null and false resume the animation.
     */
    private  fun updateState() {
        if (liveViewModel.pauseListener.value==true){
            view?.findViewById<CircleProgressbar>(R.id.progress)?.pauseAnimation()
        }else
            view?.findViewById<CircleProgressbar>(R.id.progress)?.resumeAnimation()

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_cardio_timer
    }

    /**
     * Handed to the base class from the Koin delegate, which is shared at activity scope; the page
     * logic above uses liveViewModel instead.
     */
    override val viewModel: LiveCardioViewModel get() {
       return viewModelDelegate
    }

    override fun navigationBarColor(): Int {
        return R.color.black
    }

    override fun statusBarColor(): Int {
        return R.color.black

    }

}
