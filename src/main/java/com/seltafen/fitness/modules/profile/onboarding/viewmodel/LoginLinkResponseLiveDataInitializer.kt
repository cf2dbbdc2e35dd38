/*
 * Acts as a no-argument factory for the login-link response holder, whose values are Event
 * wrappers around a DataState of LoginLinkResponse.
 */
package com.seltafen.fitness.modules.profile.onboarding.viewmodel

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.DataState
import com.seltafen.repository.model.login.LoginLinkResponse

/**
 * Each call returns a new, empty MutableLiveData for login-link response events, with no value set
 * yet.
 */
internal object LoginLinkResponseLiveDataInitializer : () -> MutableLiveData<Event<DataState<LoginLinkResponse>>> {
   override fun invoke(): MutableLiveData<Event<DataState<LoginLinkResponse>>> {
      // Until something is set or posted the value stays null, and observers added meanwhile get
      // no callback.
      return MutableLiveData()
   }
}
