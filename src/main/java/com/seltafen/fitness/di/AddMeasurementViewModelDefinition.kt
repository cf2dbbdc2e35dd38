/*
 * Assembles AddMeasurementViewModel from the Application and the delete and upload measurement use
 * cases, each looked up by type in the Koin scope.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.checkin.useCase.DeleteMeasurementsUseCase
import com.seltafen.fitness.modules.checkin.useCase.UploadMeasurementsUseCase
import com.seltafen.fitness.modules.checkin.viewmodel.AddMeasurementViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for AddMeasurementViewModel; params is ignored and all three constructor arguments
 * come from the scope.
 */
internal object AddMeasurementViewModelDefinition : (Scope, DefinitionParameters) -> AddMeasurementViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters): AddMeasurementViewModel {
        // Lookups run in the order written, so a missing Application fails before the use cases
        // are tried.
        val application = scope.get<Application>()
        // Each get throws if its type has no definition, so both use cases must be registered
        // before this factory runs.
        val deleteMeasurementsUseCase = scope.get<DeleteMeasurementsUseCase>()
        val uploadMeasurementsUseCase = scope.get<UploadMeasurementsUseCase>()
        // Arguments are positional: Application, then the delete use case, then the upload use
        // case. The two use cases have distinct types, so swapping them fails to compile.
        return AddMeasurementViewModel(application, deleteMeasurementsUseCase, uploadMeasurementsUseCase)
    }
}
