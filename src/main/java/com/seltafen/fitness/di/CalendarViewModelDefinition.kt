/*
 * Builds CalendarViewModel through its named app argument, so reordering that constructor's
 * parameters does not affect this call. Definition parameters are not read.
 */
package com.seltafen.fitness.di

import com.seltafen.fitness.modules.home.calendar.viewModel.CalendarViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CalendarViewModelDefinition : Function2<Scope, DefinitionParameters, CalendarViewModel> {
    override fun invoke(
        scope: Scope,
        parameters: DefinitionParameters
    ): CalendarViewModel {
        // Resolves the application argument from the scope by its declared type; Koin throws if it
        // is not registered.
        return CalendarViewModel(app = scope.get())
    }
}
