/*
 * Builds BodyFatCalculatorViewModel for Koin from two scope lookups, each with an explicit type
 * argument.
 */
package com.seltafen.fitness.di

import android.app.Application
import android.content.SharedPreferences

import com.seltafen.fitness.modules.profile.onboarding.viewmodel.BodyFatCalculatorViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for BodyFatCalculatorViewModel, which takes a raw SharedPreferences rather than
 * AppPreference, so a SharedPreferences definition must exist.
 */
internal object BodyFatCalculatorViewModelDefinition : Function2<Scope, DefinitionParameters, BodyFatCalculatorViewModel> {
    /**
     * Kotlin evaluates arguments left to right, so Application is looked up first. If both types
     * are unregistered, the Application failure is the one reported.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BodyFatCalculatorViewModel {
        // Constructor order is Application then SharedPreferences; call-site parameters are never
        // consulted.
        return BodyFatCalculatorViewModel(scope.get<Application>(), scope.get<SharedPreferences>())
    }
}
