/*
 * Another property reference over cellList of a given WaterViewModel, naming the property and its
 * JVM getter so a holder can read or swap the list.
 */
package com.seltafen.fitness.modules.home.viewmodel

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Property reference to cellList on the given WaterViewModel, whose getter and setter read and
 * write that model's field.
 */
internal class WaterCellListReference(
  model: WaterViewModel
) : MutablePropertyReference0Impl(model, WaterViewModel::class.java, "cellList", "getCellList()Ljava/util/List;", 0) {
  /**
   * Goes through receiver on every call, so the result is whatever list the model holds right now.
   */
  public override fun `get`(): Any? = (receiver as WaterViewModel).cellList

  /**
   * The value is cast unchecked to a list of CellOverrideViewModel; any other type fails at the
   * cast.
   */
  public override fun set(`value`: Any?) {
    (receiver as WaterViewModel).cellList = value as MutableList<com.seltafen.fitness.ui.cell.Cell>
  }
}
