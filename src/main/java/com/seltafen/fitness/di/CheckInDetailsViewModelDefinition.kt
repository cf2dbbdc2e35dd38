/*
 * Creates CheckInDetailsViewModel through Koin from the Application alone, on every resolution.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.modules.checkin.viewmodel.CheckInDetailsViewModel


import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition for CheckInDetailsViewModel. Only the Application is resolved from the scope;
 * parameterSet is unused.
 */
internal object CheckInDetailsViewModelDefinition : Function2<Scope, DefinitionParameters, CheckInDetailsViewModel> {
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): CheckInDetailsViewModel {
        // A missing Application definition throws here, before the view model is constructed.
        val application = scope.get<Application>()
        return CheckInDetailsViewModel(application)
    }
}
