/*
 * Hosts a workout's detail screen and hands its content to fragments. On creation it may block
 * screenshots and screen recording, starts the shared Cast context, and adds a first fragment
 * chosen by the workout type passed in the launching intent. Later, activity results are forwarded
 * to that first fragment. Back presses are routed according to whichever fragment is on top.
 * Closing the activity clears the exercise repository's observers and plays a slide-out
 * transition.
 */
package com.seltafen.fitness.ui.workout

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.HomeDataUtils
import com.seltafen.fitness.modules.workout.view.AbstractWorkoutDetailActivity
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.workout.workoutdetailhome.CardioDetailHomeFragment
import com.seltafen.fitness.ui.workout.workoutdetailhome.WorkoutDetailHomeFragment
import com.seltafen.fitness.ui.workout.workoutmarkcomplete.WorkoutMarkCompleteFragment
import com.seltafen.fitness.ui.workout.workoutprogress.WorkoutPausedFragment
import com.seltafen.fitness.ui.workout.workoutsettings.WorkoutSettingFragment
import com.seltafen.fitness.ui.workout.workoutsummary.WorkoutSummaryFragment
import com.seltafen.repository.core.ExerciseRepository
import com.seltafen.repository.data.Workout
import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.google.android.gms.cast.framework.CastContext

class WorkoutDetailActivity : AbstractWorkoutDetailActivity(), FragmentNavigation {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE is set only when the view model says this session should not be recorded.
        if (!viewModel.shouldRecord) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        // The shared Cast context is obtained here so that it exists before any fragment uses
        // casting.
        CastContext.getSharedInstance(this)
        initializeFragment()
    }

    private fun initializeFragment() {
        val activityData = intent.getParcelableExtra<Workout>(
            "workoutData"
        )
        val workoutType = intent.getStringExtra("workout_type")

        // Five workout types use the regular detail screen. Any type other than these and cardio,
        // including a missing extra, adds no fragment, so the container stays empty.
        if (workoutType == HomeDataUtils.WorkoutTypes.WORKOUT.value || workoutType == HomeDataUtils.WorkoutTypes.BREATH.value || workoutType == HomeDataUtils.WorkoutTypes.FLEXIBILITY.value
            || workoutType == HomeDataUtils.WorkoutTypes.YOGA.value || workoutType == HomeDataUtils.WorkoutTypes.MOBILITY.value
        ) {
            addFragments(
                this,
                WorkoutDetailHomeFragment.newInstance(
                    activityData,
                    intent.getStringExtra("selectedDate") ?: ""
                ), R.id.workout_details, false, addFragment = true, replaceFragment = false
            )
        } else if (workoutType == HomeDataUtils.WorkoutTypes.CARDIO.value) {
            addFragments(
                this,
                CardioDetailHomeFragment.newInstance(
                    activityData,
                    intent.getStringExtra("selectedDate") ?: ""
                ), R.id.workout_details, false, addFragment = true, replaceFragment = false
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first home fragment found receives the result. If neither home fragment is
        // attached, nothing else is notified.
        supportFragmentManager.fragments.firstOrNull { f -> f is WorkoutDetailHomeFragment || f is CardioDetailHomeFragment }
            ?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (supportFragmentManager.fragments.isNotEmpty()) {
            var currentFragment: Fragment =
                supportFragmentManager.fragments.last()
            // Glide can attach its own headless request-manager fragment as the last entry. When
            // that happens, the fragment just before it is treated as the visible one.
            if (supportFragmentManager.fragments.size > 1 && currentFragment is SupportRequestManagerFragment) {
                currentFragment = supportFragmentManager.fragments[supportFragmentManager.fragments.indexOf(currentFragment) - 1]
            }

            if (currentFragment is LiveWorkoutFragment) {
                currentFragment.onBackPressed()
            } else if (currentFragment is LiveCardioFragment) {
                currentFragment.onBackPressed()
            } else if (currentFragment is SingleVideoFragment) {
                currentFragment.onBackPressed()
            } else if (currentFragment is WorkoutSettingFragment) {
                // Leaving settings pops it off the stack and then resumes the exercise in the live
                // workout fragment, found by its class-name tag. If that fragment is absent,
                // nothing resumes.
                supportFragmentManager.popBackStack()
                (supportFragmentManager.findFragmentByTag(LiveWorkoutFragment::class.java.name) as? LiveWorkoutFragment)?.onResumeExercise()
            } else if (currentFragment is WorkoutPausedFragment) {
                //Do nothing back press disabled when workout is paused
            } else if (currentFragment is WorkoutMarkCompleteFragment) {
                supportFragmentManager.popBackStack()
            } else if (currentFragment is WorkoutSummaryFragment) {
                // Back from the summary closes the whole activity rather than popping, so the
                // finish() override below runs its exit animation.
                finish()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The repository's observers are cleared whenever this activity is destroyed, including on
        // configuration changes.
        ExerciseRepository.removeAllObservers()
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_workout_detail
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }
}
