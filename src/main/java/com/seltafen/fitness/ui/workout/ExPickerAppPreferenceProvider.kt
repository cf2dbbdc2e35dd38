/*
 * Each call fetches an AppPreference from the Koin container reachable through the given
 * component, using the optional qualifier and parameters; being a zero-argument function, it can
 * be passed wherever a supplier is expected.
 */
package com.seltafen.fitness.ui.workout

import android.content.ComponentCallbacks
import com.seltafen.repository.prefs.AppPreference
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.jvm.internal.Lambda

class ExPickerAppPreferenceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Lambda<AppPreference>(0), () -> AppPreference {
    override fun invoke(): AppPreference = callbacks.getKoin().get(qualifier, parameters)
}
