/*
 * Resolves Application, VideoCallApi and the AppPreference single, then hands them to a new
 * VideoCallViewModel for ViewModelModuleDeclaration.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.ui.livesession.viewmodel.VideoCallViewModel
import com.seltafen.repository.api.VideoCallApi
import com.seltafen.repository.prefs.AppPreference
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for VideoCallViewModel; it takes the VideoCallApi directly rather than a
 * repository.
 */
internal object VideoCallViewModelDefinition : Function2<Scope, DefinitionParameters, VideoCallViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): VideoCallViewModel {
        // Application must be available in the container, as Koin's androidContext setup provides
        // it.
        val application = scope.get<Application>()
        // UtilModuleDeclaration registers no VideoCallApi, so the container needs it from another
        // loaded module or this lookup throws.
        val api = scope.get<VideoCallApi>()
        // This is the AppPreference single, so the view model shares it with every other consumer.
        val preference = scope.get<AppPreference>()
        // Order here is application, api, preference, which differs from the other video-call view
        // models.
        return VideoCallViewModel(application, api, preference)
    }
}
