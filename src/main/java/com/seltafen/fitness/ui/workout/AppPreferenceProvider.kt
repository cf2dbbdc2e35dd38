/*
 * Supplies AppPreference as a Function0, resolving it from Koin on each invoke, which suits a lazy
 * property.
 */
package com.seltafen.fitness.ui.workout

import android.content.ComponentCallbacks
import com.seltafen.repository.prefs.AppPreference
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class AppPreferenceProvider(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val function: ParametersDefinition?,
) : Function0<AppPreference> {
  override fun invoke(): AppPreference {
    // Looks up the root scope, passing the optional qualifier and parameters through unchanged.
    return callbacks.getKoin()._scopeRegistry.rootScope
      .get(AppPreference::class, qualifier, function)
  }
}
