/*
 * Builds ExploreFavoritePagerViewModel for Koin, with a new instance on every resolution.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.explore.viewmodel.ExploreFavoritePagerViewModel
import com.seltafen.repository.prefs.AppPreference
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for ExploreFavoritePagerViewModel; params is ignored, and Application and
 * AppPreference both come from the scope.
 */
internal object ExploreFavoritePagerViewModelDefinition : (Scope, DefinitionParameters) -> ExploreFavoritePagerViewModel {
    override fun invoke(scope: Scope, params: DefinitionParameters): ExploreFavoritePagerViewModel {
        // The explicit type argument fixes this lookup to Application regardless of the
        // constructor's declared parameter type.
        val application = scope.get<Application>()
        // AppPreference is resolved inline, so a missing definition fails here after the
        // Application lookup.
        return ExploreFavoritePagerViewModel(application, scope.get<AppPreference>())
    }
}
