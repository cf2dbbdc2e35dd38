/*
 * Wraps waterDocList of one WaterViewModel as a Kotlin mutable property reference that carries the
 * property name and JVM getter signature.
 */
package com.seltafen.fitness.modules.home.viewmodel

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Property reference to waterDocList on the given WaterViewModel, whose getter and setter read and
 * write that model's field.
 */
internal class AddWaterDocListReference(
  model: WaterViewModel
) : MutablePropertyReference0Impl(model, WaterViewModel::class.java, "waterDocList", "getWaterDocList()Ljava/util/List;", 0) {
  /**
   * The constructor's model is the receiver and is cast back to WaterViewModel on each read; the
   * setter casts the value to a list of Water.
   */
  public override fun `get`(): Any? = (receiver as WaterViewModel).waterDocList

  /**
   * The value is cast unchecked to a list of Firestore DocumentChange.
   */
  public override fun set(`value`: Any?) {
    (receiver as WaterViewModel).waterDocList = value as kotlin.collections.List<com.seltafen.repository.data.Water>
  }
}
