/*
 * Hosts a single WorkoutListFragment built from the launching intent's extras, on a back stack
 * that is cleared first. The workout cells are required. The four string extras fall back to an
 * empty string, but when the cell list is absent nothing is added and the screen stays empty. The
 * Koin-provided view model is exposed through the base class's viewModel property.
 */
package com.seltafen.fitness.ui.home

import android.os.Bundle
import com.seltafen.fitness.modules.home.cell.homeActivity.WorkoutCell
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.viewmodel.HomeFragmentViewModel
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseScopeActivity
import com.seltafen.fitness.ui.home.cardView.WorkoutListFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class WorkoutListActivity : BaseScopeActivity<HomeFragmentViewModel>(), FragmentNavigation {

    private val viewModelInstance: HomeFragmentViewModel by viewModel()

    override fun getLayoutRes(): Int = R.layout.activity_workout_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val date = intent.getStringExtra("selectedDate") ?: ""
        val dayId = intent.getStringExtra("dayId") ?: ""
        val workoutSource = intent.getStringExtra("workoutSource") ?: ""
        val bundleTitle = intent.getStringExtra("bundleTitle") ?: ""
        val cells = intent.getParcelableArrayListExtra<WorkoutCell>("key_workout_cells")

        if (cells != null) {
            startWithClearBackStack(
                this, R.id.mainContent, WorkoutListFragment.instance(
                    cells,
                    date,
                    dayId,
                    workoutSource,
                    bundleTitle
                )
            )
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the closing screen slides out to the right, the reverse of
        // the slide-in HomeFragment uses when it opens this screen.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }

    override val viewModel: HomeFragmentViewModel
        get() = viewModelInstance
}
