/*
 * An open Cell with no state or behaviour, which subclasses can extend.
 */
package com.seltafen.fitness.ui.cell

open class CancelCell : Cell
