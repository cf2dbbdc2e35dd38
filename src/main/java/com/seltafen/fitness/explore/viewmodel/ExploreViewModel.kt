/*
 * Posts whether the current user should see the explore purchase prompt to observers of this
 * day-wise view model, each time onUserUpdated is called.
 */
package com.seltafen.fitness.explore.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.nutrition.vms.BaseDayWiseViewModel
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.prefs.AppPreference

class ExploreViewModel(
    val app: Application,
    val appPreference: AppPreference
) :
    BaseDayWiseViewModel(app) {
    val mPurchaseStatusLive = MutableLiveData<Boolean>()

    fun onUserUpdated() {
        // With no current user the safe call yields null, and null == true posts false.
        mPurchaseStatusLive.postValue(UserRepository.getCurrentUser()?.showExplorePurchase() == true)
    }
}
