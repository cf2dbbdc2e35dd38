/*
 * Creates the check-in edit view model on demand: each call asks Koin for EditCheckInViewModel in
 * the owner's ViewModelStore, so repeated calls on one owner get the same instance. Callers
 * receive it typed only as ViewModel and must cast it to reach its members.
 */
package com.seltafen.fitness.ui.checkin.view

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import com.seltafen.fitness.vms.EditCheckInViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Resolves EditCheckInViewModel from the given owner's store, so its lifetime follows that owner
 * rather than the activity.
 */
class EditCheckInViewModelProvider(
    private val owner: ViewModelStoreOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        return owner.getViewModel(
            EditCheckInViewModel::class,
            qualifier,
            parameters
        )
    }
}
