/*
 * Cell that wraps one OrderWrap and adds no state or behaviour.
 */
package com.seltafen.fitness.modules.profile.cell.orderhistorycell

import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.repository.components.OrderWrap

class OrderItemCell(
        val order: OrderWrap
) : Cell {

}
