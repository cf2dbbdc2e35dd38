/*
 * Makes the uuidLiveData property of a DataSingletonHolder readable and writable through a
 * property reference. The reference is bound to the holder passed in, and each call goes through
 * the receiver cast back to DataSingletonHolder.
 */
package com.seltafen.repository.toberemoved

import androidx.lifecycle.MutableLiveData
import kotlin.jvm.internal.MutablePropertyReference0Impl
import com.seltafen.fitness.support.common.Resource

/**
 * Bound mutable reference to uuidLiveData; the getter signature names MutableLiveData, not
 * LiveData.
 */
internal class UuidLiveDataReference(holder: DataSingletonHolder)
  : MutablePropertyReference0Impl(holder, DataSingletonHolder::class.java, "uuidLiveData",
        "getUuidLiveData()Landroidx/lifecycle/MutableLiveData;", 0) {
  /**
   * Returns the holder's current MutableLiveData instance rather than a copy of its value.
   */
  override fun get(): Any? = (receiver as DataSingletonHolder).uuidLiveData

  /**
   * The Resource<String> argument is unchecked.
   */
  @Suppress("UNCHECKED_CAST")
  override fun set(value: Any?) {
    (receiver as DataSingletonHolder).uuidLiveData = value as MutableLiveData<Resource<String>>
  }
}
