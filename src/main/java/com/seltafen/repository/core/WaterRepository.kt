/*
 * Singleton Firestore repository over StaffWrap items that overrides only list from
 * BaseFireStoreRepository.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.StaffWrap

object WaterRepository : BaseFireStoreRepository<StaffWrap>() {

    override fun list(remotePath: String): LiveData<Resource<List<StaffWrap>>> {
        TODO("Not yet implemented")
    }

}
