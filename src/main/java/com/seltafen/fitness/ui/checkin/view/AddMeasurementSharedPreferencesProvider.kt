/*
 * Packages the SharedPreferences lookup as a callable for later use. Whether calls share one
 * instance depends on how the matching definition is declared, and an unmatched qualifier makes
 * get throw.
 */
package com.seltafen.fitness.ui.checkin.view

import android.content.ComponentCallbacks
import android.content.SharedPreferences
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves SharedPreferences from the component's Koin container on each invocation, passing the
 * qualifier and parameters through.
 */
class AddMeasurementSharedPreferencesProvider(private val callbacks: ComponentCallbacks,private val qualifier: Qualifier?,private val function: ParametersDefinition?) : () -> SharedPreferences {
    override fun invoke() = callbacks.getKoin().get<SharedPreferences>(qualifier, function)
}
