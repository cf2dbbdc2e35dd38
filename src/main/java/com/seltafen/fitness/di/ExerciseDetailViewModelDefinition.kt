/*
 * Builds ExerciseDetailViewModel for Koin and creates a new instance on each resolution.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.modules.workout.viewmodel.ExerciseDetailViewModel


import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition for ExerciseDetailViewModel
 */
internal object ExerciseDetailViewModelDefinition : Function2<Scope, DefinitionParameters, ExerciseDetailViewModel> {
    /**
     * The Application is the sole dependency taken from the scope; parameters given at injection
     * are ignored.
     */
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): ExerciseDetailViewModel{
        // Throws before construction if Application has no definition in the scope.
        val application = scope.get<Application>()
        return ExerciseDetailViewModel(application)
    }
}
