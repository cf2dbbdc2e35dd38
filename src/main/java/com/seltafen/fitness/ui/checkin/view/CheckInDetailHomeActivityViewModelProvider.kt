/*
 * Defers the activity-scoped HomeActivityViewModel lookup into a callable. The fragment must be
 * attached when it is invoked, since the model is taken from its activity's store.
 */
package com.seltafen.fitness.ui.checkin.view

import androidx.fragment.app.Fragment
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Gets the HomeActivityViewModel shared with the host activity, so this fragment sees the same
 * instance as other fragments of that activity.
 */
class CheckInDetailHomeActivityViewModelProvider(private val fragment: Fragment,private val qualifier: Qualifier?,private val function: ParametersDefinition?) : () -> HomeActivityViewModel {
    override fun invoke() = fragment.getSharedViewModel(HomeActivityViewModel::class, qualifier, function)
}
