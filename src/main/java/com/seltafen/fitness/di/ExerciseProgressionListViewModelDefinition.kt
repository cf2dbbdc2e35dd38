/*
 * Creates ExerciseProgressionListViewModel whenever Koin resolves it, with a new instance each
 * time.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.progress.viewmodel.ExerciseProgressionListViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for ExerciseProgressionListViewModel; params is ignored, so the view model depends
 * only on the scoped Application.
 */
internal object ExerciseProgressionListViewModelDefinition : (Scope, DefinitionParameters) -> ExerciseProgressionListViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters): ExerciseProgressionListViewModel {
        // Fails before construction if the scope lacks an Application definition.
        val application = scope.get<Application>()
        return ExerciseProgressionListViewModel(application)
    }
}
