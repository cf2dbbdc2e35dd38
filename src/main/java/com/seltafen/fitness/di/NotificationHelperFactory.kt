/*
 * Builds a NotificationHelper for Koin from the Android context, the AppPreference store and the
 * UnreadNotificationDao, all taken from the resolving scope.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.notifications.NotificationHelper
import com.seltafen.repository.db.dao.UnreadNotificationDao
import com.seltafen.repository.prefs.AppPreference
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NotificationHelperFactory :
    Function2<Scope, DefinitionParameters, NotificationHelper> {

    /**
     * androidContext() works only once a context has been given to Koin at startup, and each get
     * throws if its type has no definition.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): NotificationHelper {
        return NotificationHelper(
            scope.androidContext(),
            scope.get<AppPreference>(),
            scope.get<UnreadNotificationDao>()
        )
    }
}
