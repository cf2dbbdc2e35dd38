/*
 * Gives the fragment a do-nothing observer, so the BMR stream has an active subscriber while the
 * view lives.
 */
package com.seltafen.fitness.explore

import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.BaseMiscWrap

/**
 * Observer that ignores every emission, including null, so subscribing has no visible effect.
 */
internal object HomeExploreBmrNoOpObserver : Observer<Resource<BaseMiscWrap>> {
  override fun onChanged(it: Resource<BaseMiscWrap>?) {}
}
