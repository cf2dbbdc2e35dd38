/*
 * Gives comparison screens a CheckInComparisonViewModel, which Koin resolves lazily for the
 * fragment.
 */
package com.seltafen.fitness.modules.checkin.view

import com.seltafen.fitness.modules.checkin.viewmodel.CheckInComparisonViewModel
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.core.BaseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractComparisonFragment : BaseFragment<BaseViewModel>() {

    /**
     * The override narrows the declared type, so subclasses reach CheckInComparisonViewModel
     * members without casting.
     */
    override val viewModel: CheckInComparisonViewModel by viewModel()

}
