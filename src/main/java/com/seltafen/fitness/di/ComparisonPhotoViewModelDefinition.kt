/*
 * Creates a new ComparisonPhotoViewModel each time Koin resolves the definition.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.modules.progress.viewmodel.ComparisonPhotoViewModel


import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition for ComparisonPhotoViewModel. Only the Application is resolved from the scope;
 * call-site parameters are ignored.
 */
internal object ComparisonPhotoViewModelDefinition : Function2<Scope, DefinitionParameters, ComparisonPhotoViewModel> {
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): ComparisonPhotoViewModel {
        // The lookup is typed explicitly, so it asks for Application whatever the constructor
        // declares.
        val application = scope.get<Application>()
        return ComparisonPhotoViewModel(application)
    }
}
