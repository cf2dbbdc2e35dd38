/*
 * Shares the activity's WaterViewModel with sibling fragments and, once setValues is called,
 * forwards each water update to the subclass as a cell list and as available and maximum amounts.
 */
package com.seltafen.fitness.modules.home.view

import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.home.viewmodel.WaterViewModel
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class AbstractWaterDetailHomeFragment : BaseFragment<WaterViewModel>() {

    private val waterViewModel by sharedViewModel<WaterViewModel>()

    override val viewModel: WaterViewModel get() = waterViewModel

    abstract fun setList(list: List<Cell>)

    abstract fun setAvlMaxWater(avlWater: Double?, maxWater: Double?)

    fun setValues() {
        // Requires a created view, since it observes with viewLifecycleOwner.
        viewModel.getWaterLiveData().observe(viewLifecycleOwner, Observer { it ->
            setList(it.waterCellList)
            setAvlMaxWater(it.avlWater.toDouble(), it.maxWater)
        })
        // The empty observer only keeps waterDefaultData active while the view lives.
        viewModel.waterDefaultData.observe(viewLifecycleOwner, Observer { })
    }
}
