/*
 * Stateless Cell with an empty constructor; it carries no data beyond its type.
 */
package com.seltafen.fitness.modules.profile.cell.orderhistorycell

import com.seltafen.fitness.ui.cell.Cell

class OrderPreviousItemCell(

) : Cell {

}
