/*
 * Bound mutable property reference to onBoardingDataData, exposing one holder's onboarding
 * Resource as a KMutableProperty0.
 */
package com.seltafen.repository.toberemoved

import com.seltafen.fitness.support.common.Resource
import kotlin.jvm.internal.MutablePropertyReference0Impl
import com.seltafen.repository.data.OnBoardingData

/**
 * Bound mutable reference to onBoardingDataData; the doubled "Data" in the name must stay as the
 * property spells it.
 */
internal class OnBoardingDataReference(holder: DataSingletonHolder)
  : MutablePropertyReference0Impl(holder, DataSingletonHolder::class.java, "onBoardingDataData",
        "getOnBoardingDataData()Lcom/seltafen/fitness/support/common/Resource;", 0) {
  /**
   * Reads the holder's field directly, without reflection. The result is typed as Any? because the
   * superclass declares it that way.
   */
  override fun get(): Any? = (receiver as DataSingletonHolder).onBoardingDataData

  /**
   * Only the Resource class is checked by the cast, not its OnBoardingData argument.
   */
  @Suppress("UNCHECKED_CAST")
  override fun set(value: Any?) {
    (receiver as DataSingletonHolder).onBoardingDataData = value as Resource<OnBoardingData>
  }
}
