/*
 * Supplies HomeActivityViewModel on demand as a no-argument function: each invoke asks Koin for
 * the view model held by the fragment's host activity, passing the qualifier and parameters
 * through unchanged.
 */
package com.seltafen.fitness.ui.checkin.view

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves HomeActivityViewModel through Koin scoped to the host activity, so every fragment
 * calling this shares one instance instead of creating its own.
 */
class ComparisonHomeActivityViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> HomeActivityViewModel {
    override fun invoke(): HomeActivityViewModel {
        // This needs the fragment to be attached to its host activity, because the shared instance
        // lives in that activity's store.
        return fragment.getSharedViewModel(
            HomeActivityViewModel::class,
            qualifier,
            parameters
        )
    }
}
