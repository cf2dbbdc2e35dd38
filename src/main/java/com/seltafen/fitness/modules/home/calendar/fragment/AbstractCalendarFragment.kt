/*
 * Base fragment that ties BaseScopeFragment to a CalendarViewModel obtained lazily through Koin's
 * viewModel delegate, so subclasses share that view model type.
 */
package com.seltafen.fitness.modules.home.calendar.fragment

import com.seltafen.fitness.modules.home.calendar.viewModel.CalendarViewModel
import com.seltafen.fitness.ui.core.BaseScopeFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractCalendarFragment : BaseScopeFragment<CalendarViewModel>() {

    override val viewModel by viewModel<CalendarViewModel>()

}
