/*
 * Lets Koin construct HomeProgressionViewModel from the Application alone.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.progress.viewmodel.HomeProgressionViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for HomeProgressionViewModel; params is ignored and only the Application is
 * resolved from the scope.
 */
internal object HomeProgressionViewModelDefinition : (Scope, DefinitionParameters) -> HomeProgressionViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters): HomeProgressionViewModel {
        val application = scope.get<Application>()
        // Each invocation returns a new view model holding only the Application passed here.
        return HomeProgressionViewModel(application)
    }
}
