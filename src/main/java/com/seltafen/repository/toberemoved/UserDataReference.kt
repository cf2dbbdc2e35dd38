/*
 * Wraps the userData property of a DataSingletonHolder in a bound mutable reference built from the
 * holder, the property name and its JVM getter signature. get and set reach the field by casting
 * the stored receiver back to the holder.
 */
package com.seltafen.repository.toberemoved

import com.seltafen.fitness.support.common.Resource
import kotlin.jvm.internal.MutablePropertyReference0Impl
import com.seltafen.repository.data.User

/**
 * Bound mutable reference to userData, typed Resource of User.
 */
internal class UserDataReference(holder: DataSingletonHolder)
  : MutablePropertyReference0Impl(holder, DataSingletonHolder::class.java, "userData",
        "getUserData()Lcom/seltafen/fitness/support/common/Resource;", 0) {
  override fun get(): Any? = (receiver as DataSingletonHolder).userData

  /**
   * Only the Resource class is checked at runtime. A value of another class throws
   * ClassCastException before anything is assigned.
   */
  @Suppress("UNCHECKED_CAST")
  override fun set(value: Any?) {
    (receiver as DataSingletonHolder).userData = value as Resource<User>
  }
}
