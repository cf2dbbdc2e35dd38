/*
 * Lazy factory for HomeExploreViewModel: invoking it asks Koin for the instance in the given
 * owner's store, passing the qualifier and parameters through.
 */
package com.seltafen.fitness.explore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import com.seltafen.fitness.explore.viewmodel.HomeExploreViewModel
import kotlin.jvm.internal.Lambda
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves HomeExploreViewModel scoped to the given store owner, so the instance lives as long as
 * that owner's ViewModelStore.
 */
class HomeExploreViewModelProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Lambda<ViewModel>(0), Function0<ViewModel> {
  /**
   * Unlike the shared providers, the owner here can be any ViewModelStoreOwner rather than a
   * fragment's activity; the result is typed ViewModel.
   */
  public override operator fun invoke(): ViewModel = owner.getViewModel(HomeExploreViewModel::class, qualifier, parameters)
}
