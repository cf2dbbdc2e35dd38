package com.seltafen.fitness.di

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The app's Koin modules, loaded by App at start: each is built from its module body closure.
 */
object Modules {
    /**
     * Each module body is an object that module() applies to the new Module.
     */
    private val viewModelModules = module(moduleDeclaration = ModulesViewModelModulesClosure)
    private val repoModules = module(moduleDeclaration = ModulesRepoModulesClosure)
    private val networkModules = module(moduleDeclaration = ModulesNetworkModulesClosure)
    private val utilModule = module(moduleDeclaration = ModulesUtilModuleClosure)
    private val validatorModule = module(moduleDeclaration = ModulesValidatorModuleClosure)
    private val notificationModule = module(moduleDeclaration = ModulesNotificationClosure)

    /**
     * Only modules in this list are loaded. A module left out leaves its definitions unresolvable.
     */
    val all: List<Module> = listOf(viewModelModules, repoModules, networkModules, utilModule, validatorModule, notificationModule)
}
