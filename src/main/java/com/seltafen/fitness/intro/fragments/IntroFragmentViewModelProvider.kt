/*
 * Provides the intro view model as a zero-argument function that a lazy delegate can call, looking
 * it up through Koin against the fragment's host activity.
 */
package com.seltafen.fitness.intro.fragments

import androidx.fragment.app.Fragment
import com.seltafen.fitness.intro.IntroViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Lazily resolves the activity-scoped IntroViewModel for the given fragment
class IntroFragmentViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> IntroViewModel {
    /**
     * Resolved against the host activity, so every fragment calling this gets the same instance.
     */
    override fun invoke(): IntroViewModel {
        // The qualifier and parameters given at construction are passed unchanged to every lookup.
        return fragment.getSharedViewModel(IntroViewModel::class, qualifier, parameters)
    }
}
