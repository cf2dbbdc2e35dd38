/*
 * Builds IntroViewModel for Koin from the Application, AppPreference and two repositories, payment
 * and explore. Resolution happens only when the view model is requested, so a repository missing
 * from the loaded modules shows up at that point, not at startup.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.intro.IntroViewModel
import com.seltafen.repository.api.repository.HomeExploreRepository
import com.seltafen.repository.api.repository.PaymentRepository
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for IntroViewModel. It pulls in two repositories, so both must be registered before
 * this definition is resolved.
 */
internal object IntroViewModelDefinition : Function2<Scope, DefinitionParameters, IntroViewModel> {
    /**
     * parameters is never read.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): IntroViewModel {
        // The order is fixed by the constructor: Application, AppPreference, PaymentRepository,
        // HomeExploreRepository. Swapping the two repositories would not compile.
        return IntroViewModel(scope.get<Application>(), scope.get<AppPreference>(), scope.get<PaymentRepository>(),scope.get<HomeExploreRepository>())
    }
}
