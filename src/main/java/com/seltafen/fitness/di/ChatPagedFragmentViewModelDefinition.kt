/*
 * Supplies ChatPagedFragmentViewModel with the Application, the AppPreference wrapper and the raw
 * SharedPreferences, all from the Koin scope. Definition parameters are not read.
 */
package com.seltafen.fitness.di

import android.app.Application
import android.content.SharedPreferences

import com.seltafen.fitness.modules.chat.legacy.viewmodel.ChatPagedFragmentViewModel
import com.seltafen.repository.prefs.AppPreference


import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Definition for ChatPagedFragmentViewModel
 */
internal object ChatPagedFragmentViewModelDefinition : Function2<Scope, DefinitionParameters, ChatPagedFragmentViewModel> {
    /**
     * Both AppPreference and SharedPreferences are resolved; they are different types, so each
     * lookup needs its own definition in the graph.
     */
    override fun invoke(scope: Scope, parameterSet: DefinitionParameters): ChatPagedFragmentViewModel {
        // Every dependency is resolved into a local before construction, so a missing type throws
        // before any view model exists.
        val application = scope.get<Application>()
        val prefs = scope.get<AppPreference>()
        val preferences = scope.get<SharedPreferences>()
        // The order here must be application, AppPreference, then SharedPreferences, matching the
        // constructor.
        return ChatPagedFragmentViewModel(application, prefs, preferences)
    }
}
