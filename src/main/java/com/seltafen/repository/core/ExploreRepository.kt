package com.seltafen.repository.core

import com.seltafen.repository.components.TrainerWrap

/**
 * Where the trainer's explore tabs are stored.
 */
object ExploreRepository {

    /**
     * Path of the explore document of the tab type, or "" while no trainer is loaded.
     */
    fun getCollectionOf(type: String): String =
        TrainerRepository.getTrainer()?.documentOfCollection(TrainerWrap.SubCollections.EXPLORE, type) ?: ""
}
