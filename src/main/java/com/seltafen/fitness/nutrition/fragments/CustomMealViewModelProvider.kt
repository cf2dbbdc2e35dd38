/*
 * Returns a CustomMealViewModel by asking Koin's root scope for it on every invoke, with the given
 * qualifier and parameter supplier. No ViewModelStore is involved, so whether two calls share an
 * instance depends on how the definition is declared.
 */
package com.seltafen.fitness.nutrition.fragments

import android.content.ComponentCallbacks

import com.seltafen.fitness.nutrition.vms.CustomMealViewModel

import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the view model lazily from Koin's root scope, so the instance is not tied to this
 * fragment's lifecycle scope.
 */
class CustomMealViewModelProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val function: (() -> DefinitionParameters)?) : Function0<CustomMealViewModel> {
    override fun invoke(): CustomMealViewModel = callbacks.getKoin()._scopeRegistry.rootScope.get(qualifier, function)
}
