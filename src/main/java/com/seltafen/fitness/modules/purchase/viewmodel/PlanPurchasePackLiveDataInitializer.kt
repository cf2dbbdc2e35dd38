/*
 * Builds a new MediatorLiveData for pack cells on each invoke; nothing reaches its observers until
 * a value is set or a source is added.
 */
package com.seltafen.fitness.modules.purchase.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.cell.Cell

/**
 * Initializer of PlanPurchaseViewModel's pack cell holder: an empty MediatorLiveData, so the
 * first load in getPackLiveData sees a null value.
 */
internal object PlanPurchasePackLiveDataInitializer : () -> MediatorLiveData<DataState<List<Cell>>> {
    override fun invoke(): MediatorLiveData<DataState<List<Cell>>> {
        return MediatorLiveData()
    }
}
