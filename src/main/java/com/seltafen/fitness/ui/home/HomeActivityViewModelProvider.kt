/*
 * Lets a component obtain HomeActivityViewModel lazily: each invoke asks Koin for the view model
 * in the owner's ViewModelStore and creates it on first use. Unlike the check-in provider that
 * goes through a fragment's host activity, this binds the instance to whichever owner is passed
 * in.
 */
package com.seltafen.fitness.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class HomeActivityViewModelProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : () -> HomeActivityViewModel {
    /**
     * Declared as returning ViewModel but always yields a HomeActivityViewModel, scoped to the
     * owner's store, so repeated calls on one owner return the same instance.
     */
    operator override fun invoke() =
        owner.getViewModel<HomeActivityViewModel>(HomeActivityViewModel::class, qualifier, parameters)
}
