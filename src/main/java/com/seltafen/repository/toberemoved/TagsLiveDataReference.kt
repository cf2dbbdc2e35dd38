/*
 * Exposes the tagsLiveData property of a DataSingletonHolder as a bound mutable property
 * reference. The constructor hands the holder over as the receiver, together with the property
 * name and its JVM getter signature. get and set then cast that receiver back to
 * DataSingletonHolder to read or assign the field.
 */
package com.seltafen.repository.toberemoved

import androidx.lifecycle.LiveData
import com.seltafen.fitness.support.common.Resource
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound mutable reference to tagsLiveData, whose value maps a tag group to tags keyed by string.
 */
internal class TagsLiveDataReference(holder: DataSingletonHolder)
  : MutablePropertyReference0Impl(holder, DataSingletonHolder::class.java, "tagsLiveData",
        "getTagsLiveData()Landroidx/lifecycle/LiveData;", 0) {
  /**
   * Reads the holder's current field on every call, so a value assigned through set is returned
   * afterwards.
   */
  override fun get(): Any? = (receiver as DataSingletonHolder).tagsLiveData

  /**
   * The nested map types are erased, so only the LiveData class is checked.
   */
  @Suppress("UNCHECKED_CAST")
  override fun set(value: Any?) {
    (receiver as DataSingletonHolder).tagsLiveData = value as LiveData<Resource<Map<String, Map<String, Tag>>>>
  }
}
