/*
 * Shows one nutrition day as two fragments, an overview and a list, each added to its own
 * container. Both fragments are built from the same three intent extras: a week document
 * reference, a selected date and a day index. Koin supplies the view model. Closing the screen
 * plays a slide animation toward the right.
 */
package com.seltafen.fitness.nutrition.activities

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.seltafen.fitness.R
import com.seltafen.fitness.nutrition.fragments.NutritionDayFragment
import com.seltafen.fitness.nutrition.fragments.NutritionOverviewFragment
import com.seltafen.fitness.nutrition.vms.NutritionDayViewModel
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.core.BaseBottomSheetDialogFragment
import com.seltafen.fitness.ui.core.BaseDialogFragment
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.core.BaseScopeActivity
import com.seltafen.fitness.ui.core.PlainFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

class NutritionDayActivity : BaseScopeActivity<NutritionDayViewModel>(),
    FragmentNavigation {

    /**
     * Resolved lazily by Koin the first time it is read.
     */
    override val viewModel: NutritionDayViewModel by viewModel()

    override fun getLayoutRes(): Int {
        return R.layout.activity_nutrition_day
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to an empty string, or to 0 for the day index, so both
        // fragments are still created when the intent lacks them.
        addFragments(
            this,
            NutritionOverviewFragment.newInstance(
                intent.getStringExtra("weekDocReference") ?: "",
                intent.getStringExtra("selectedDate") ?: "",
                intent.getIntExtra("dayIndex", 0)
            ),
            contentId = R.id.nutrition_overview_container,
            addFragment = true
        )
        // Gets the same three values as the overview fragment, so both containers describe the
        // same day.
        addFragments(
            this,
            NutritionDayFragment.newInstance(
                intent.getStringExtra("weekDocReference") ?: "",
                intent.getStringExtra("selectedDate") ?: "",
                intent.getIntExtra("dayIndex", 0)
            ),
            contentId = R.id.nutrition_list_container,
            addFragment = true
        )
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the exit uses slide_in_from_left and slide_out_to_right in
        // place of the default transition.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }
}
