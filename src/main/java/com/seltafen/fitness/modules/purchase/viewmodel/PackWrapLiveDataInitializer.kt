/*
 * Each invoke builds a separate MediatorLiveData with no value and no sources, so callers that
 * need one shared holder must keep the first instance.
 */
package com.seltafen.fitness.modules.purchase.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.seltafen.fitness.support.model.DataState
import com.seltafen.repository.components.PackWrap

/**
 * Initializer of PlanPurchaseViewModel's raw pack holder: an empty MediatorLiveData.
 */
internal object PackWrapLiveDataInitializer : () -> MediatorLiveData<DataState<List<PackWrap>>> {
    override fun invoke(): MediatorLiveData<DataState<List<PackWrap>>> {
        return MediatorLiveData()
    }
}
