/*
 * Builds CheckInQuestionnaireViewModel whenever Koin resolves it.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.questionaire.CheckInQuestionnaireViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for CheckInQuestionnaireViewModel; the Application is its only dependency, and
 * params are not read.
 */
internal object CheckInQuestionnaireViewModelDefinition : Function2<Scope, DefinitionParameters, CheckInQuestionnaireViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): CheckInQuestionnaireViewModel {
        // The explicit Application type argument keeps this lookup independent of the
        // constructor's declared parameter type.
        val application = scope.get<Application>()
        return CheckInQuestionnaireViewModel(application)
    }
}
