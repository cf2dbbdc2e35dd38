/*
 * Provides UpdateOnboardingComplete to Koin; every invoke returns a new instance, and because no
 * lookup is made, no other binding has to be registered.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdateOnboardingComplete
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates UpdateOnboardingComplete with no arguments; scope and parameters are never read here.
 */
internal object UpdateOnboardingCompleteDefinition :
    Function2<Scope, DefinitionParameters, UpdateOnboardingComplete> {
    override fun invoke(scope: Scope, params: DefinitionParameters): UpdateOnboardingComplete {
        return UpdateOnboardingComplete()
    }
}
