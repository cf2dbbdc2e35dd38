/*
 * Supplies BookSessionViewModel with the Application, AppPreference and VideoCallRepository from
 * Koin.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.home.viewmodel.BookSessionViewModel
import com.seltafen.repository.api.repository.VideoCallRepository
import com.seltafen.repository.prefs.AppPreference
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for BookSessionViewModel, resolving three dependencies from the scope; a missing
 * definition for any of them fails creation.
 */
internal object BookSessionViewModelDefinition : Function2<Scope, DefinitionParameters, BookSessionViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): BookSessionViewModel {
        // The lookups are split into locals in the constructor's order, so the first unregistered
        // type stops creation before the later ones are tried.
        val application = scope.get<Application>()
        val preference = scope.get<AppPreference>()
        val repo = scope.get<VideoCallRepository>()
        // Order is application, preference, repository, matching the constructor's positional
        // parameters.
        return BookSessionViewModel(application, preference, repo)
    }
}
