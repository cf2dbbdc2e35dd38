/*
 * Supplies TrainerProfileViewModel to Koin, building a new instance on every invoke.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.profile.TrainerProfileViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition that builds a TrainerProfileViewModel from the Application already registered in
 * the scope; nothing is read from params.
 */
internal object TrainerProfileViewModelDefinition : Function2<Scope, DefinitionParameters, TrainerProfileViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): TrainerProfileViewModel {
        // The lookup is by type with no qualifier, and Koin throws if no Application binding is
        // reachable from this scope.
        val application = scope.get<Application>()
        return TrainerProfileViewModel(application)
    }
}
