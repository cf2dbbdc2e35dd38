/*
 * List cell holding a PackWrap plus plan options and a width flag, both nullable but defaulting
 * non-null.
 */
package com.seltafen.fitness.modules.purchase.cell

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.PackWrap

data class PlanPurchaseCell(
  val packWrap: PackWrap,
  var planOptions: List<PlanOptionsCell>? = mutableListOf(),
  var fillWidth: Boolean? = false
) : Cell
