/*
 * Holds an ordered section wrapping a list of PlanPurchaseCell packs to display.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.modules.purchase.cell.PlanPurchaseCell
import com.seltafen.fitness.ui.cell.OrderedCell

class IntroPacksCell(order: Int, val packs: List<PlanPurchaseCell>) : OrderedCell(order)
