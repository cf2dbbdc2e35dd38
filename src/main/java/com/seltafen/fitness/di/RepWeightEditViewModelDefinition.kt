/*
 * Gives Koin a RepWeightEditViewModel, constructing a new instance per invoke with the Application
 * resolved from the scope; if Application is not bound, Koin throws and no view model is returned.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.ui.workout.RepWeightEditViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for RepWeightEditViewModel, whose only dependency is Application.
 */
internal object RepWeightEditViewModelDefinition : Function2<Scope, DefinitionParameters, RepWeightEditViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RepWeightEditViewModel {
        // Parameters passed at injection time are ignored, so the view model has no constructor
        // input besides Application.
        return RepWeightEditViewModel(scope.get<Application>())
    }
}
