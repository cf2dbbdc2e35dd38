/*
 * Creates a BaseViewModel from the scope's Application alone; the definition parameters are
 * ignored.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.ui.core.BaseViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for the plain BaseViewModel that screens without their own view model ask for.
 */
internal object BaseViewModelDefinition : Function2<Scope, DefinitionParameters, BaseViewModel> {
    /**
     * Every call returns a new BaseViewModel.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BaseViewModel =
        BaseViewModel(scope.get<Application>())
}
