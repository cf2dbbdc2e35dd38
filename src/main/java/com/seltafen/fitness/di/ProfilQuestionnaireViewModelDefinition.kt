/*
 * Gives Koin a ProfilQuestionnaireViewModel, wrapping the scope's Application in a new instance on
 * each invoke.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.questionaire.ProfilQuestionnaireViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for ProfilQuestionnaireViewModel; the Application is its only dependency, and
 * params are not read.
 */
internal object ProfilQuestionnaireViewModelDefinition : Function2<Scope, DefinitionParameters, ProfilQuestionnaireViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): ProfilQuestionnaireViewModel {
        // Koin throws at this lookup when Application is unbound, so the constructor is never
        // reached.
        val application = scope.get<Application>()
        return ProfilQuestionnaireViewModel(application)
    }
}
