/*
 * Gives Koin a new GetTagsConfigUseCase each time it is invoked, because the use case has no
 * constructor dependencies.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.profile.onboarding.useCases.GetTagsConfigUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates GetTagsConfigUseCase with no dependencies; scope and parameters are never read.
 */
internal object GetTagsConfigUseCaseDefinition :
    Function2<Scope, DefinitionParameters, GetTagsConfigUseCase> {
    override fun invoke(scope: Scope, params: DefinitionParameters): GetTagsConfigUseCase {
        // Whether callers share this instance depends on whether the module registers it with
        // single or with factory.
        return GetTagsConfigUseCase()
    }
}
