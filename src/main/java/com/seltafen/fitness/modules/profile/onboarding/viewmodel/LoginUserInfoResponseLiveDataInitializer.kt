/*
 * Gives a no-argument factory for the user-info response holder, typed as Event around a DataState
 * of UserInfoResponse.
 */
package com.seltafen.fitness.modules.profile.onboarding.viewmodel

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.DataState
import com.seltafen.repository.model.login.UserInfoResponse

/**
 * Each call returns a new, empty MutableLiveData for login user-info response events, with no
 * value set yet.
 */
internal object LoginUserInfoResponseLiveDataInitializer : () -> MutableLiveData<Event<DataState<UserInfoResponse>>> {
   override fun invoke(): MutableLiveData<Event<DataState<UserInfoResponse>>> {
      // Calls to getValue return null until a value is set, and observers stay silent until then.
      return MutableLiveData()
   }
}
