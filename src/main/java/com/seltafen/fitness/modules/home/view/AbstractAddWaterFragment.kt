/*
 * Base fragment for adding water; it uses a WaterViewModel shared with its activity through Koin
 * and builds its list of cells from that model.
 */
package com.seltafen.fitness.modules.home.view

import com.seltafen.fitness.modules.home.viewmodel.WaterViewModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

abstract class AbstractAddWaterFragment : BaseFragment<WaterViewModel>() {
    /**
     * NONE skips locking, which relies on viewModel being read only from the main thread.
     */
    private val viewModelLazy: Lazy<WaterViewModel> =
        lazy(LazyThreadSafetyMode.NONE) { getSharedViewModel<WaterViewModel>() }
    override val viewModel: WaterViewModel
        get() = viewModelLazy.value

    /**
     * Delegates to the shared model with currentTime as given; the first access of viewModel here
     * creates it.
     */
    fun getAddWaterList(currentTime:String): List<Cell> {
        return viewModel.addWaterList(currentTime)
    }
}
