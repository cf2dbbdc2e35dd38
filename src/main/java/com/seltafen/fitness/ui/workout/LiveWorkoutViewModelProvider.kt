/*
 * Supplies the LiveWorkoutViewModel shared with the fragment's host activity as a Function0,
 * resolving it through Koin on each invoke.
 */
package com.seltafen.fitness.ui.workout

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class LiveWorkoutViewModelProvider(
  private val fragment: Fragment,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?,
) : Function0<ViewModel> {
  /**
   * The declared return type is ViewModel, so callers see only the base type.
   */
  override fun invoke(): ViewModel {
    return fragment.getSharedViewModel<LiveWorkoutViewModel>(qualifier,
      function)
  }
}
