/*
 * Wraps the shared HomeActivityViewModel lookup in a function returning the general ViewModel
 * type, so the lookup runs on each invoke rather than at construction.
 */
package com.seltafen.fitness.ui.chat

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Always yields the HomeActivityViewModel shared with the host activity, so every fragment using
 * this closure sees the same instance.
 */
class ChatHomeActivityViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val function: ParametersDefinition?
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // The fragment needs an attached activity when this runs, since the shared model is scoped
        // to that activity.
        return fragment.getSharedViewModel(HomeActivityViewModel::class, qualifier, function)
    }
}
