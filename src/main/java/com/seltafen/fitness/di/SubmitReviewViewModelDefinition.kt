/*
 * Supplies SubmitReviewViewModel to Koin, resolving Application and then AppPreference from the
 * scope before building a new instance on each invoke.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.modules.profile.viewmodel.SubmitReviewViewModel
import com.seltafen.repository.prefs.AppPreference
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for SubmitReviewViewModel, resolving both dependencies from the scope;
 * resolution fails if either type has no definition.
 */
internal object SubmitReviewViewModelDefinition : Function2<Scope, DefinitionParameters, SubmitReviewViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): SubmitReviewViewModel {
        val application = scope.get<Application>()
        // Looked up after Application, so when both bindings are missing, Koin reports Application
        // as the first failing lookup.
        val preference = scope.get<AppPreference>()
        // Arguments are positional, so the order must match the SubmitReviewViewModel constructor.
        return SubmitReviewViewModel(application, preference)
    }
}
