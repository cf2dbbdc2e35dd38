/*
 * Open Cell whose integer order is set once in its constructor and never checked against a range.
 */
package com.seltafen.fitness.ui.cell

open class OrderedCell : Cell {
    val order: Int

    constructor(order: Int) {
        this.order = order
    }
}
