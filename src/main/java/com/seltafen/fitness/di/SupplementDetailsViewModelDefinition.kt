/*
 * Provides SupplementDetailsViewModel to Koin, passing the scope's Application into a new
 * instance.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.nutrition.vms.SupplementDetailsViewModel


import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition for SupplementDetailsViewModel. Koin runs this on each request; parameterSet is
 * ignored, so values passed at injection never reach the view model.
 */
internal object SupplementDetailsViewModelDefinition : Function2<Scope, DefinitionParameters, SupplementDetailsViewModel> {
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): SupplementDetailsViewModel {
        // Koin throws at this typed lookup when no Application is bound, so a missing binding
        // surfaces when the view model is requested rather than when modules load.
        val application = scope.get<Application>()
        return SupplementDetailsViewModel(application)
    }
}
