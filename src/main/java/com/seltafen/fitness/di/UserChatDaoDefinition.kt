/*
 * Supplies the UserChatDao single in UtilModuleDeclaration by asking the FitnessDB single for its
 * chat DAO.
 */
package com.seltafen.fitness.di

import com.seltafen.repository.db.FitnessDB
import com.seltafen.repository.db.dao.UserChatDao
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for the chat DAO of the app's single database.
 */
internal object UserChatDaoDefinition : Function2<Scope, DefinitionParameters, UserChatDao> {
    /**
     * Runs once per container, because the entry is a single.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UserChatDao =
        scope.get<FitnessDB>().userChatDao()
}
