/*
 * Lazily supplies the home activity's view model to a fragment: invoking the provider asks Koin
 * for HomeActivityViewModel from the activity's store, passing the fragment's qualifier and
 * parameters through unchanged.
 */
package com.seltafen.fitness.explore

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import kotlin.jvm.internal.Lambda
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the activity-scoped HomeActivityViewModel through Koin, so this fragment shares one
 * instance with its host activity and sibling fragments.
 */
class HomeExploreActivityViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Lambda<ViewModel>(0), Function0<ViewModel> {
  /**
   * The result is typed as plain ViewModel, so callers must cast it; each call repeats the lookup.
   */
  public override operator fun invoke(): ViewModel = fragment.getSharedViewModel(HomeActivityViewModel::class, qualifier, parameters)
}
