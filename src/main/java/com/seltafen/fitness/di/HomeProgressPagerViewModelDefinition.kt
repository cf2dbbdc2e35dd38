/*
 * Builds HomeProgressPagerViewModel for Koin from the Application and AppPreference and makes no
 * use of caller parameters.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.ui.progress.stats.viewmodel.HomeProgressPagerViewModel
import com.seltafen.repository.prefs.AppPreference
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for HomeProgressPagerViewModel; params is ignored, and Application and
 * AppPreference both come from the scope.
 */
internal object HomeProgressPagerViewModelDefinition : (Scope, DefinitionParameters) -> HomeProgressPagerViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters): HomeProgressPagerViewModel {
        // Application is looked up first, so a missing Application binding is reported before any
        // AppPreference problem.
        val application = scope.get<Application>()
        // AppPreference is resolved inline, so a missing definition fails here after the
        // Application lookup.
        return HomeProgressPagerViewModel(application, scope.get<AppPreference>())
    }
}
