/*
 * Creates a new CustomMealViewModel each time Koin resolves the definition.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.nutrition.vms.CustomMealViewModel


import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition for CustomMealViewModel. Only the Application is resolved from the scope; any
 * parameters supplied at the call site are ignored.
 */
internal object CustomMealViewModelDefinition : Function2<Scope, DefinitionParameters, CustomMealViewModel> {
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): CustomMealViewModel {
        // Throws before construction if the scope has no Application definition.
        val application = scope.get<Application>()
        return CustomMealViewModel(application)
    }
}
