/*
 * Builds ChangePasswordViewModel for Koin from three typed scope lookups and ignores the
 * definition parameters.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.ui.userprofile.changePassword.ChangePasswordViewModel
import com.seltafen.repository.api.repository.LoginRepository
import com.seltafen.repository.prefs.AppPreference

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin factory for ChangePasswordViewModel, with the same dependency set as
 * GettingStartedViewModel.
 */
internal object ChangePasswordViewModelDefinition : Function2<Scope, DefinitionParameters, ChangePasswordViewModel> {
    /**
     * Arguments are evaluated left to right. If several types are unregistered, the Application
     * lookup fails first, then AppPreference.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ChangePasswordViewModel {
        // Order: Application, AppPreference, LoginRepository. A missing LoginRepository definition
        // throws at this get.
        return ChangePasswordViewModel(scope.get<Application>(), scope.get<AppPreference>(), scope.get<LoginRepository>())
    }
}
