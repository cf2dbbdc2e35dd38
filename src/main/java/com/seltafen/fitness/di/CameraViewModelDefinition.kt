/*
 * Creates CameraViewModel from the Koin scope each time the definition runs.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.modules.progress.viewmodel.CameraViewModel


import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition for CameraViewModel. Only the Application is taken from the scope; parameterSet is
 * unused.
 */
internal object CameraViewModelDefinition : Function2<Scope, DefinitionParameters, CameraViewModel> {
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): CameraViewModel {
        // The explicit type argument ties the lookup to Application rather than to whatever the
        // constructor declares.
        val application = scope.get<Application>()
        return CameraViewModel(application)
    }
}
