/*
 * Creates ExerciseProgressionPagerViewModel whenever Koin resolves it, with a new instance each
 * time.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.progress.viewmodel.ExerciseProgressionPagerViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for ExerciseProgressionPagerViewModel; params is ignored, so the view model depends
 * only on the scoped Application.
 */
internal object ExerciseProgressionPagerViewModelDefinition : (Scope, DefinitionParameters) -> ExerciseProgressionPagerViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters): ExerciseProgressionPagerViewModel {
        // Fails before construction if the scope lacks an Application definition.
        val application = scope.get<Application>()
        return ExerciseProgressionPagerViewModel(application)
    }
}
