/*
 * Hands out a reference to the top-level "pctokens" Firestore collection, built from the fireStore
 * instance inherited from BaseFireStoreRepository, for callers to use directly.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData

import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.PCTokenWrap
import com.google.firebase.firestore.CollectionReference

object PCTokenRepository : BaseFireStoreRepository<PCTokenWrap>() {
    fun pctokensCollection(): CollectionReference = fireStore.collection("pctokens")

    override fun list(remotePath: String): LiveData<Resource<List<PCTokenWrap>>> {
        TODO("Not yet implemented")
    }

}
