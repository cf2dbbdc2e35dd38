/*
 * Builds the explore favorites pager's tab list from the current user's explore configuration.
 */
package com.seltafen.fitness.explore.viewmodel

import android.app.Application

import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreConfig
import com.seltafen.repository.data.shouldBookmarkExploreType
import com.seltafen.repository.prefs.AppPreference

class ExploreFavoritePagerViewModel(val app: Application, val appPreference: AppPreference) :
    BaseScopeViewModel(app) {

    fun getPagerTabList(): List<ExploreConfig> {
        val exploreOrderList = ArrayList<ExploreConfig>()

        // No current user or config yields an empty list.
        UserRepository.getCurrentUser()?.getExploreConfig()?.let {
            for (key in it.keys) {
                if (!key.shouldBookmarkExploreType()) continue

                val exploreConfig = it[key]
                // Null entries are skipped, and each kept config gets its map key written into it.
                exploreConfig?.let { exploreConfig ->
                    exploreConfig.key = key
                    exploreOrderList.add(exploreConfig)
                }
            }
        }
        // Null positions sort as 0, and sortedBy is stable, so ties keep map iteration order.
        return exploreOrderList.filter {
            // The current user is looked up again for each config.
            it.enabledWithPack(UserRepository.getCurrentUser()?.getExploreApiQueries()?.first)
        }.sortedBy { config -> config.position ?: 0 }
    }

}
