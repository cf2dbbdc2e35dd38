/*
 * Builds MeasurementViewModel for Koin. scope.get() infers its type from the constructor's app
 * parameter, so whatever binding matches that type is injected.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.profile.viewmodel.MeasurementViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MeasurementViewModelDefinition : Function2<Scope, DefinitionParameters, MeasurementViewModel> {
    /**
     * Only scope is used, and parameters is never read.
     */
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): MeasurementViewModel {
        // The named argument binds the lookup to application; any other constructor parameters
        // must have defaults for this to compile.
        return MeasurementViewModel(app = scope.get())
    }
}
