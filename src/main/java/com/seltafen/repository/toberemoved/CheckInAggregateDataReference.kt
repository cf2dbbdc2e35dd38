/*
 * Bound mutable property reference to checkInAggregateData on one DataSingletonHolder. It passes
 * the property name and getter signature to MutablePropertyReference0Impl so it presents itself as
 * that property.
 */
package com.seltafen.repository.toberemoved

import com.seltafen.fitness.support.common.Resource
import kotlin.jvm.internal.MutablePropertyReference0Impl
import com.seltafen.repository.data.CheckInAggregate

/**
 * Mutable property reference to checkInAggregateData, bound to one holder; get and set always act
 * on that receiver.
 */
internal class CheckInAggregateDataReference(holder: DataSingletonHolder)
  : MutablePropertyReference0Impl(holder, DataSingletonHolder::class.java, "checkInAggregateData",
        "getCheckInAggregateData()Lcom/seltafen/fitness/support/common/Resource;", 0) {
  /**
   * Reads the field directly from the receiver. The cast holds because the constructor always
   * binds a DataSingletonHolder.
   */
  override fun get(): Any? = (receiver as DataSingletonHolder).checkInAggregateData

  /**
   * The cast is unchecked at runtime, so a wrong Resource payload type fails only when later read.
   */
  @Suppress("UNCHECKED_CAST")
  override fun set(value: Any?) {
    (receiver as DataSingletonHolder).checkInAggregateData = value as Resource<CheckInAggregate>
  }
}
