/*
 * A no-argument factory for the holder of login-password responses, each value being an Event that
 * wraps a DataState of LoginPasswordResponse.
 */
package com.seltafen.fitness.modules.profile.onboarding.viewmodel

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.DataState
import com.seltafen.repository.model.login.LoginPasswordResponse

/**
 * Each call returns a new, empty MutableLiveData for login-password response events, with no value
 * set yet.
 */
internal object LoginPasswordResponseLiveDataInitializer : () -> MutableLiveData<Event<DataState<LoginPasswordResponse>>> {
   override fun invoke(): MutableLiveData<Event<DataState<LoginPasswordResponse>>> {
      // With no initial value, observers attached before the first post receive nothing until a
      // value arrives.
      return MutableLiveData()
   }
}
