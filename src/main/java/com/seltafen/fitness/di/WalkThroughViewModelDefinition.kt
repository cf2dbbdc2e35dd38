/*
 * Builds WalkThroughViewModel for ViewModelModuleDeclaration from the Application and the
 * SharedPreferences single that UtilModuleDeclaration registers.
 */
package com.seltafen.fitness.di

import android.app.Application
import android.content.SharedPreferences

import com.seltafen.fitness.modules.profile.onboarding.viewmodel.WalkThroughViewModel

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for WalkThroughViewModel, which resolves SharedPreferences directly instead of the
 * AppPreference wrapper.
 */
internal object WalkThroughViewModelDefinition : Function2<Scope, DefinitionParameters, WalkThroughViewModel> {
    /**
     * Because the preferences are a single, this view model and every other consumer of
     * SharedPreferences work on one shared object.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): WalkThroughViewModel {
        // A missing SharedPreferences or Application definition makes this get throw when the view
        // model is requested.
        return WalkThroughViewModel(scope.get<Application>(), scope.get<SharedPreferences>())
    }
}
