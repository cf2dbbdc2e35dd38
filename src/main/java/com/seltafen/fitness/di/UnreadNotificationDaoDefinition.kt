/*
 * Supplies UnreadNotificationDao to Koin by resolving FitnessDB from the scope and asking it for
 * the DAO, so a FitnessDB binding must exist or Koin throws.
 */
package com.seltafen.fitness.di

import com.seltafen.repository.db.FitnessDB
import com.seltafen.repository.db.dao.UnreadNotificationDao
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for the unread-notification DAO of the app's single database.
 */
internal object UnreadNotificationDaoDefinition : Function2<Scope, DefinitionParameters, UnreadNotificationDao> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UnreadNotificationDao =
        scope.get<FitnessDB>().unreadNotificationDao()
}
