/*
 * Base for comparison detail screens, giving subclasses a ComparisonDetailViewModel scoped to this
 * fragment through Koin's viewModel delegate.
 */
package com.seltafen.fitness.modules.progress.view

import com.seltafen.fitness.modules.progress.viewmodel.ComparisonDetailViewModel
import com.seltafen.fitness.ui.core.BaseFragment

import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractComparisonDetailFragment : BaseFragment<ComparisonDetailViewModel>() {
    override val viewModel: ComparisonDetailViewModel by viewModel()
}
