/*
 * Serves as a no-argument factory for the reset-link response holder, typed as Event around a
 * DataState of ResetLinkResponse.
 */
package com.seltafen.fitness.modules.profile.onboarding.viewmodel

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.DataState
import com.seltafen.repository.model.login.ResetLinkResponse

/**
 * Each call returns a new, empty MutableLiveData for reset-link response events, with no value set
 * yet.
 */
internal object ResetLinkResponseLiveDataInitializer : () -> MutableLiveData<Event<DataState<ResetLinkResponse>>> {
   override fun invoke(): MutableLiveData<Event<DataState<ResetLinkResponse>>> {
      // The holder starts empty, so observers see their first callback only when a value is
      // posted.
      return MutableLiveData()
   }
}
