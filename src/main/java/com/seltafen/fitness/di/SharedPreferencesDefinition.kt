/*
 * Supplies SharedPreferences to Koin by asking the Application in the scope for its preferences
 * file.
 */
package com.seltafen.fitness.di

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition that supplies the app-wide SharedPreferences; parameters are ignored, so every
 * resolution reads the same file.
 */
internal object SharedPreferencesDefinition :
    Function2<Scope, DefinitionParameters, SharedPreferences> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SharedPreferences {
        // Private preferences file named after the application package.
        val application = scope.get<Application>()
        // MODE_PRIVATE keeps the file readable only by this app's user id.
        return application.getSharedPreferences(
            application.packageName,
            Context.MODE_PRIVATE
        )
    }
}
