/*
 * Gathers the app's Koin modules into one list, creating each module by running its declaration
 * object as the module body.
 */
package com.seltafen.fitness.di

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The app's Koin modules, loaded by App at start: each is built from its module declaration.
 */
object Modules {
    /**
     * The module bodies run when this object initializes, which registers definitions but does not
     * create the instances themselves.
     */
    private val viewModelModules = module(moduleDeclaration = ViewModelModuleDeclaration)
    private val repoModules = module(moduleDeclaration = RepoModuleDeclaration)
    private val networkModules = module(moduleDeclaration = NetworkModuleDeclaration)
    private val utilModule = module(moduleDeclaration = UtilModuleDeclaration)
    private val validatorModule = module(moduleDeclaration = ValidatorModuleDeclaration)
    private val notificationModule = module(moduleDeclaration = NotificationModuleDeclaration)

    /**
     * All six modules must be loaded together, because definitions in one, such as the view model
     * factories, resolve types bound in another.
     */
    val all: List<Module> = listOf(viewModelModules, repoModules, networkModules, utilModule, validatorModule, notificationModule)
}
