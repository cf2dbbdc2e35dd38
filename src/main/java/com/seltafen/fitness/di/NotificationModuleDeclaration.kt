/*
 * Registers NotificationHelper with Koin, built by NotificationHelperFactory, as this module's
 * only definition.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.notifications.NotificationHelper
import org.koin.core.module.Module

internal object NotificationModuleDeclaration : Function1<Module, Unit> {
    /**
     * Singleton, so every consumer shares one helper and one view of unread notifications.
     */
    override fun invoke(module: Module) {
        module.single<NotificationHelper>(definition = NotificationHelperFactory)
    }
}
