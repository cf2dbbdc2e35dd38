/*
 * Marker list cell with no data, so only its type tells it apart.
 */
package com.seltafen.fitness.modules.chat.legacy.local.cells

import com.seltafen.fitness.ui.cell.Cell

class SeenCell : Cell
