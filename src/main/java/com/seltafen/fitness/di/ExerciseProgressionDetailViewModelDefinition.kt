/*
 * Creates ExerciseProgressionDetailViewModel whenever Koin resolves it, with a new instance each
 * time.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.progress.viewmodel.ExerciseProgressionDetailViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for ExerciseProgressionDetailViewModel; params is ignored, so the view model
 * depends only on the scoped Application.
 */
internal object ExerciseProgressionDetailViewModelDefinition : (Scope, DefinitionParameters) -> ExerciseProgressionDetailViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters): ExerciseProgressionDetailViewModel {
        // The lookup throws if Application is unregistered, so construction never starts.
        val application = scope.get<Application>()
        return ExerciseProgressionDetailViewModel(application)
    }
}
