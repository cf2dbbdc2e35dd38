package com.seltafen.fitness.modules.home.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.model.Result.Failure
import com.seltafen.fitness.support.model.Result.Success
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.data.FitnessEvent
import com.seltafen.fitness.ui.data.FitnessTracker
import com.seltafen.repository.data.FitBitInfo
import com.seltafen.repository.fitbit.FitBitApiManager
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.launch

/**
 * Backs FitbitResultActivity: exchanges the code of Fitbit's OAuth redirect for the user's tokens
 * and stores them. The LiveData holds no value until the exchange ends, so the screen waits for it.
 */
class FitbitResultViewModel(val app: Application, private val preference: AppPreference) : BaseScopeViewModel(app) {

    val fitBitTackerConnectedLiveData by lazy { MutableLiveData<Boolean>() }

    fun fetchFitBitTokenAndSave(authCode: String) {
        launch {
            when (val fitBitUserToken = FitBitApiManager.getUserAccessToken(authCode)) {
                is Success -> {
                    fitBitUserToken.body?.let {
                        FitBitApiManager.saveUserAccessToken(FitBitInfo(it.accessToken, it.refreshToken, it.userId))
                    }
                    fitBitTackerConnectedLiveData.postValue(true)
                    FitnessEventBus.postEvent(FitnessEvent(FitnessTracker.FITBIT))
                }
                is Failure -> fitBitTackerConnectedLiveData.postValue(false)
            }
        }
    }
}
