/*
 * A no-argument factory for the set-password response holder, whose values are Event wrappers
 * around a DataState of SetPasswordResponse.
 */
package com.seltafen.fitness.modules.profile.onboarding.viewmodel

import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.model.DataState
import com.seltafen.repository.model.login.SetPasswordResponse

/**
 * Each call returns a new, empty MutableLiveData for set-password response events, with no value
 * set yet.
 */
internal object SetPasswordResponseLiveDataInitializer : () -> MutableLiveData<Event<DataState<SetPasswordResponse>>> {
   override fun invoke(): MutableLiveData<Event<DataState<SetPasswordResponse>>> {
      // No value is set here, so getValue is null and no observer fires until the first post.
      return MutableLiveData()
   }
}
