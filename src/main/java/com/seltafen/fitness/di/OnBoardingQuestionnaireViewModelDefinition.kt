/*
 * Builds an OnBoardingQuestionnaireViewModel for Koin, constructing a new one on every invoke from
 * the scope's Application.
 */
package com.seltafen.fitness.di

import android.app.Application
import com.seltafen.fitness.questionaire.OnBoardingQuestionnaireViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for OnBoardingQuestionnaireViewModel; the Application is its only dependency,
 * and params are not read.
 */
internal object OnBoardingQuestionnaireViewModelDefinition : Function2<Scope, DefinitionParameters, OnBoardingQuestionnaireViewModel> {
    override fun invoke(scope: Scope, params: DefinitionParameters): OnBoardingQuestionnaireViewModel {
        // A missing Application binding makes Koin throw here, so the view model is never
        // half-built.
        val application = scope.get<Application>()
        return OnBoardingQuestionnaireViewModel(application)
    }
}
