/*
 * Bound mutable property reference to configLiveData, exposing one holder's config LiveData as a
 * KMutableProperty0.
 */
package com.seltafen.repository.toberemoved

import androidx.lifecycle.LiveData
import com.seltafen.fitness.support.common.Resource
import kotlin.jvm.internal.MutablePropertyReference0Impl
import com.google.firebase.firestore.DocumentSnapshot

/**
 * Bound mutable reference to configLiveData; the name and JVM getter signature passed up must
 * match the real property.
 */
internal class ConfigLiveDataReference(holder: DataSingletonHolder)
  : MutablePropertyReference0Impl(holder, DataSingletonHolder::class.java, "configLiveData",
        "getConfigLiveData()Landroidx/lifecycle/LiveData;", 0) {
  /**
   * Returns the holder's current LiveData object. Reading it through this reference does not
   * observe it or start any load.
   */
  override fun get(): Any? = (receiver as DataSingletonHolder).configLiveData

  /**
   * The cast to LiveData is non-null, so setting null throws here rather than storing it.
   */
  @Suppress("UNCHECKED_CAST")
  override fun set(value: Any?) {
    (receiver as DataSingletonHolder).configLiveData = value as LiveData<Resource<HashMap<String, DocumentSnapshot>>>
  }
}
