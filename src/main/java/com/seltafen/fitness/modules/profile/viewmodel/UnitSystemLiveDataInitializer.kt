/*
 * Factory object whose Function0 type matches what Kotlin's lazy accepts; each invoke yields a
 * separate LiveData, so holders never share one stream.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.ui.cell.Cell

/**
 * Returns a new MutableLiveData with no initial value, so observers get nothing until the first
 * set.
 */
internal object UnitSystemLiveDataInitializer : Function0<MutableLiveData<List<Cell>>> {
    override fun invoke(): MutableLiveData<List<Cell>> {
        return MutableLiveData<List<Cell>>()
    }
}
