/*
 * Creates WorkoutExerciseRepsEditViewModel for ViewModelModuleDeclaration with the Application as
 * its sole dependency.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.modules.workout.viewmodel.WorkoutExerciseRepsEditViewModel


import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition for WorkoutExerciseRepsEditViewModel
 */
internal object WorkoutExerciseRepsEditViewModelDefinition : Function2<Scope, DefinitionParameters, WorkoutExerciseRepsEditViewModel> {
    /**
     * The only dependency is the Application from the scope, so parameterSet is never read and
     * call-site parameters have no effect.
     */
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): WorkoutExerciseRepsEditViewModel{
        // Application must be in the container, as Koin's androidContext setup supplies it.
        // Otherwise this get throws, and the screen requesting the view model gets no instance.
        val application = scope.get<Application>()
        return WorkoutExerciseRepsEditViewModel(application)
    }
}
