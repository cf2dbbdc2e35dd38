/*
 * Supplies Koin with HomeActivityViewModel, built from the Application, preferences, the unread
 * notification DAO and the schedule repository. These four lookups are the only link to the rest
 * of the graph, so adding a constructor parameter means adding a lookup here and a binding in a
 * loaded module.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import com.seltafen.repository.api.repository.ScheduleRepository
import com.seltafen.repository.db.dao.UnreadNotificationDao
import com.seltafen.repository.prefs.AppPreference
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for HomeActivityViewModel. The four dependencies are resolved from the scope in
 * constructor order.
 */
internal object HomeActivityViewModelDefinition : (Scope, DefinitionParameters) -> HomeActivityViewModel {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): HomeActivityViewModel {
        // Each scope.get fails at resolution time if that type has no definition in the loaded
        // modules.
        return HomeActivityViewModel(
            scope.get<Application>(),
            scope.get<AppPreference>(),
            scope.get<UnreadNotificationDao>(),
            scope.get<ScheduleRepository>()
        )
    }
}
