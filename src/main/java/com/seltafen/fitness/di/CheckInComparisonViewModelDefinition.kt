/*
 * Builds CheckInComparisonViewModel from a single dependency whose type is inferred from its
 * constructor parameter.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.checkin.viewmodel.CheckInComparisonViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for CheckInComparisonViewModel; the definition parameters are ignored, so values
 * passed at injection time have no effect.
 */
internal object CheckInComparisonViewModelDefinition :  Function2<Scope, DefinitionParameters, CheckInComparisonViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): CheckInComparisonViewModel {
        // Koin throws here if that inferred type has no definition in the scope.
        return CheckInComparisonViewModel(scope.get())
    }
}
