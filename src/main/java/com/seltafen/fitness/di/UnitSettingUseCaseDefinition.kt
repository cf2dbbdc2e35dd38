/*
 * Supplies a new UnitSettingUseCase to Koin on each invoke; it does not depend on any other
 * binding being registered.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.profile.useCases.UnitSettingUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Creates UnitSettingUseCase with no arguments; scope and parameters are never read.
 */
internal object UnitSettingUseCaseDefinition :
    Function2<Scope, DefinitionParameters, UnitSettingUseCase> {
    override fun invoke(scope: Scope, params: DefinitionParameters): UnitSettingUseCase {
        return UnitSettingUseCase()
    }
}
