/*
 * Gives stats fragments a StatsViewModel that Koin resolves for this fragment.
 */
package com.seltafen.fitness.modules.progress.view

import android.view.View
import com.seltafen.fitness.modules.progress.viewmodel.StatsViewModel
import com.seltafen.fitness.ui.core.BaseScopeFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class AbstractStatsFragment : BaseScopeFragment<StatsViewModel>() {

    override val viewModel: StatsViewModel by viewModel()

    /**
     * The body is empty and super is not called, so the superclass version does nothing here.
     */
    override fun onPreparationFinished(view: View) {
    }
}
