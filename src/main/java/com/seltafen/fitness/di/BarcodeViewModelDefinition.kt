/*
 * Resolves the Application and SearchApi using the explicit class form of get, then builds
 * BarcodeViewModel from them.
 */
package com.seltafen.fitness.di

import android.app.Application

import com.seltafen.fitness.mlkit.BarcodeViewModel
import com.seltafen.repository.api.SearchApi

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for BarcodeViewModel, the only factory here needing no AppPreference.
 */
internal object BarcodeViewModelDefinition :
    Function2<Scope, DefinitionParameters, BarcodeViewModel> {
    override operator fun invoke(_scope: Scope, parameters: DefinitionParameters): BarcodeViewModel {
        // A null qualifier selects the unqualified definition of each type, and parameters = null
        // passes nothing on to that type's own definition.
        val application = _scope.get<Application>(clazz = Application::class, qualifier = null, parameters = null)
        val api = _scope.get<SearchApi>(clazz = SearchApi::class, qualifier = null, parameters = null)
        // Takes the Application and SearchApi, in that order.
        return BarcodeViewModel(application, api)
    }
}
