/*
 * Supplies SplashActivityViewModel to Koin, filling its three constructor parameters from the
 * scope in left-to-right order, so the first unbound type stops creation.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.profile.onboarding.viewmodel.SplashActivityViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SplashActivityViewModelDefinition : Function2<Scope, DefinitionParameters, SplashActivityViewModel> {
    /**
     * Each invoke returns a new view model.
     */
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): SplashActivityViewModel {
        // Koin infers each get() type from SplashActivityViewModel's constructor; any values
        // passed at injection are ignored.
        return SplashActivityViewModel(scope.get(),scope.get(),scope.get())
    }
}
