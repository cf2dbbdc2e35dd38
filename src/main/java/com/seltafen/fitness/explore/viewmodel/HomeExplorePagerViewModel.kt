/*
 * Builds the ordered list of explore tabs for the current user from their explore config map, and
 * posts it to observers along with the purchase-prompt flag. onTrainerUpdated filters, tags,
 * pack-checks and sorts the entries, then keeps the result in mCurrentExploreConfig so an
 * unchanged list is not posted again.
 */
package com.seltafen.fitness.explore.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreConfig
import com.seltafen.repository.data.shouldBookmarkExploreType
import com.seltafen.repository.data.shouldParseExploreType
import com.seltafen.repository.data.shouldSearchExploreType
import com.seltafen.repository.prefs.AppPreference

class HomeExplorePagerViewModel(
    val app: Application,
    val appPreference: AppPreference
) :
    BaseScopeViewModel(app) {

    var mCurrentExploreConfig : MutableList<ExploreConfig>? = null
    var mCurrentExploreConfigLive = MutableLiveData<MutableList<ExploreConfig>>()
    val mPurchaseStatusLive = MutableLiveData<Boolean>()

    fun onTrainerUpdated(isManualRefresh: Boolean = false) {
        val userExploreConfig = UserRepository.getCurrentUser()?.getExploreConfig()
        // A missing user or config gives an empty list; keys failing shouldParseExploreType are
        // dropped before their value is looked up.
        val exploreConfig = userExploreConfig?.keys?.mapNotNull {
            if (it.shouldParseExploreType().not()) {
                return@mapNotNull null
            }

            val exploreObject = userExploreConfig[it]
            exploreObject?.key = it
            exploreObject?.localBookmarkEnabled = it.shouldBookmarkExploreType()
            exploreObject?.localSearchEnabled = it.shouldSearchExploreType()
            exploreObject
        }?.toMutableList() ?: mutableListOf()

        val list = exploreConfig.filter {
            it.enabledWithPack(UserRepository.getCurrentUser()?.getExploreApiQueries()?.first)
        }.sortedBy {
            // Entries without a position sort as 0, ahead of positive positions, and ties keep key
            // order.
            it.position ?: 0
        }.toMutableList()

        // Lists compare element by element, so only a manual refresh re-posts an identical list.
        if (mCurrentExploreConfig == list && isManualRefresh.not()){
            return
        }

        mCurrentExploreConfig = list
        mCurrentExploreConfigLive.postValue(list)
    }

    fun onUserUpdated() {
        mPurchaseStatusLive.postValue(UserRepository.getCurrentUser()?.showExplorePurchase() == true)
    }
}
