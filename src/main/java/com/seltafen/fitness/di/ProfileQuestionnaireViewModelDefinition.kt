/*
 * Supplies ProfileQuestionnaireViewModel to Koin, filling all three constructor slots from the
 * scope with types the compiler infers from the constructor signature.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.profile.viewmodel.ProfileQuestionnaireViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ProfileQuestionnaireViewModelDefinition : Function2<Scope, DefinitionParameters, ProfileQuestionnaireViewModel> {
    /**
     * Changing a constructor parameter type changes which binding the matching get() resolves,
     * without any edit here.
     */
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): ProfileQuestionnaireViewModel {
        // Three scope lookups, each typed by its constructor slot; the definition parameters are
        // unused, so callers cannot override them.
        return ProfileQuestionnaireViewModel(scope.get(),scope.get(),scope.get())
    }
}
