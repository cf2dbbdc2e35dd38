/*
 * Supplies the two pages of the workout detail pager. Position 0 is the exercise list, and
 * position 1 is the user reps page. Page titles come from WorkoutTab. getCount follows the number
 * of WorkoutTab entries, so a new entry needs matching branches in getItem and getPageTitle, or
 * its position throws. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the
 * RESUMED state.
 */
package com.seltafen.fitness.ui.workout.workoutdetailhome.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.seltafen.fitness.ui.workout.workoutdetailhome.WorkoutExerciseFragment
import com.seltafen.fitness.ui.workout.workoutdetailhome.WorkoutUserRepsFragment

class WorkoutTabAdapter(fragmentManager: FragmentManager): FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Builds a new fragment on each call. FragmentPagerAdapter calls this only when the fragment
     * manager holds no fragment for that position yet.
     */
    override fun getItem(position: Int): Fragment {
        return when(position){
            WorkoutTab.TAB_EXERCISES.position ->{
                WorkoutExerciseFragment.newInstance()
            }
            WorkoutTab.TAB_REPS_WEIGHTS.position ->{
                WorkoutUserRepsFragment.newInstance()
            }
            else->{
                // Any position other than 0 or 1 is treated as a programming error.
                throw IllegalArgumentException("unexpected position in ${WorkoutTabAdapter::class.java.canonicalName} $position")
            }
        }
    }

    override fun getCount(): Int {
        return WorkoutTab.values().size
    }

    /**
     * Maps positions to titles the same way getItem maps positions to pages, so the tab labels and
     * the pages stay in step.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return when(position){
            WorkoutTab.TAB_EXERCISES.position ->{
                WorkoutTab.TAB_EXERCISES.displayName
            }
            WorkoutTab.TAB_REPS_WEIGHTS.position ->{
                WorkoutTab.TAB_REPS_WEIGHTS.displayName
            }
            else->{
                throw IllegalArgumentException("unexpected position in ${WorkoutTabAdapter::class.java.canonicalName} $position")
            }
        }
    }
}
