/*
 * Backs the lazy homeViewModel property of IntroFragment, so Koin is consulted only on the first
 * read and returns the instance held by the fragment's activity.
 */
package com.seltafen.fitness.intro.fragments

import androidx.fragment.app.Fragment
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Lazily resolves the activity-scoped HomeActivityViewModel for the given fragment
class IntroFragmentHomeViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> HomeActivityViewModel {
    /**
     * Shares the activity's HomeActivityViewModel; qualifier and parameters are handed to Koin
     * unchanged.
     */
    override fun invoke(): HomeActivityViewModel {
        // The lookup goes through the fragment's activity, so the fragment must be attached when
        // the property is first read.
        return fragment.getSharedViewModel(HomeActivityViewModel::class, qualifier, parameters)
    }
}
