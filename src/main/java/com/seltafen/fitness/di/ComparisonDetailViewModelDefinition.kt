/*
 * Creates a new ComparisonDetailViewModel on each Koin resolution.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.modules.progress.viewmodel.ComparisonDetailViewModel


import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition for ComparisonDetailViewModel. The Application comes from the scope and parameterSet
 * is never read.
 */
internal object ComparisonDetailViewModelDefinition : Function2<Scope, DefinitionParameters, ComparisonDetailViewModel> {
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): ComparisonDetailViewModel {
        // Throws if Application is not registered, before the view model is constructed.
        val application = scope.get<Application>()
        return ComparisonDetailViewModel(application)
    }
}
