/*
 * Assembles OnBoardingViewModel for Koin from nine scope lookups: the Application, five use cases,
 * SharedPreferences, AppPreference and UpdateOnboardingComplete. All lookups run one by one in the
 * listed order before the constructor is called. The first unregistered type is therefore the one
 * Koin reports, and nothing is built if any lookup fails. Each invoke returns a new view model.
 */
package com.seltafen.fitness.di

import android.app.Application
import android.content.SharedPreferences

import com.seltafen.fitness.modules.checkin.useCase.UploadCheckInUseCase
import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdateOnBoardingBmrUseCase
import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdateOnBoardingUseCase
import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdateOnboardingComplete
import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdatePlanDateUseCase
import com.seltafen.fitness.modules.profile.onboarding.useCases.UpdateProfileUseCase
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.repository.prefs.AppPreference


import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition for OnBoardingViewModel
 */
internal object OnBoardingViewModelDefinition : Function2<Scope, DefinitionParameters, OnBoardingViewModel> {
    /**
     * Each dependency is resolved by type from the scope, so a missing definition for any of the
     * nine fails the whole creation.
     */
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): OnBoardingViewModel {
        // Application is resolved first because it is the constructor's first argument, and a
        // failure here stops the other eight lookups.
        val application = scope.get<Application>()
        val updateOnBoardingUseCase = scope.get<UpdateOnBoardingUseCase>()
        val updateOnBoardingBmrUseCase = scope.get<UpdateOnBoardingBmrUseCase>()
        val uploadCheckInUseCase = scope.get<UploadCheckInUseCase>()
        val updateProfileUseCase = scope.get<UpdateProfileUseCase>()
        val updatePlanDateUseCase = scope.get<UpdatePlanDateUseCase>()
        // SharedPreferences and AppPreference are separate bindings, so each needs its own
        // definition in a loaded module.
        val preferences = scope.get<SharedPreferences>()
        val appPreference = scope.get<AppPreference>()
        // Resolved last, so it is only looked up after the eight lookups above succeed.
        val updateOnboardingCompleteUseCase = scope.get<UpdateOnboardingComplete>()
        // Arguments are positional and must match the constructor order. Several use-case types
        // are distinct, so a mix-up between them would not compile, but swapping SharedPreferences
        // and AppPreference positions would only compile if the constructor accepted both types
        // there.
        return OnBoardingViewModel(
            application,
            updateOnBoardingUseCase,
            updateOnBoardingBmrUseCase,
            uploadCheckInUseCase,
            updateProfileUseCase,
            updatePlanDateUseCase,
            preferences,
            appPreference,
            updateOnboardingCompleteUseCase
        )
    }
}
