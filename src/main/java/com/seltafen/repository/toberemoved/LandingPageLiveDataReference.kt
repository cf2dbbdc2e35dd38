/*
 * Bound mutable property reference to landingPageLiveData, giving callers a KMutableProperty0 over
 * one holder's landing page LiveData.
 */
package com.seltafen.repository.toberemoved

import androidx.lifecycle.LiveData
import com.seltafen.fitness.support.common.Resource
import kotlin.jvm.internal.MutablePropertyReference0Impl
import com.seltafen.repository.data.LandingPage

/**
 * Bound mutable reference to landingPageLiveData on the given holder, keeping the property name
 * and getter signature together.
 */
internal class LandingPageLiveDataReference(holder: DataSingletonHolder)
  : MutablePropertyReference0Impl(holder, DataSingletonHolder::class.java, "landingPageLiveData",
        "getLandingPageLiveData()Landroidx/lifecycle/LiveData;", 0) {
  /**
   * Returns whatever LiveData the holder holds right now, which may be null. It does not observe
   * it.
   */
  override fun get(): Any? = (receiver as DataSingletonHolder).landingPageLiveData

  /**
   * Null is accepted because the target type is nullable; the generic argument is not checked.
   */
  @Suppress("UNCHECKED_CAST")
  override fun set(value: Any?) {
    (receiver as DataSingletonHolder).landingPageLiveData = value as LiveData<Resource<LandingPage>>
  }
}
