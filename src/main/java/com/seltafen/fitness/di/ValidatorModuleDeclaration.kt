package com.seltafen.fitness.di

import org.koin.core.module.Module

/**
 * Registered as a module so the module list keeps a fixed shape, even though it adds nothing.
 */
internal object ValidatorModuleDeclaration : (Module) -> Unit {

    // No validator definitions are registered.
    override fun invoke(module: Module) {
    }
}
