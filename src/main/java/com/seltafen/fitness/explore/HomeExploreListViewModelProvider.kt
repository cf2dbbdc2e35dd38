/*
 * Lazily supplies HomeExploreListViewModel to a fragment by asking Koin for the instance held in
 * the fragment's activity, using the given qualifier and parameters.
 */
package com.seltafen.fitness.explore

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.seltafen.fitness.explore.viewmodel.HomeExploreListViewModel
import kotlin.jvm.internal.Lambda
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Shares one HomeExploreListViewModel with the host activity, so list fragments see the same
 * state.
 */
class HomeExploreListViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Lambda<ViewModel>(0), Function0<ViewModel> {
  /**
   * Typed as ViewModel, so callers must cast; every call does a fresh Koin lookup.
   */
  public override operator fun invoke(): ViewModel =
      fragment.getSharedViewModel(HomeExploreListViewModel::class, qualifier, parameters)
}
