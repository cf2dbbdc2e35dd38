/*
 * A named link row; isLastItem can be changed after construction.
 */
package com.seltafen.fitness.profile

import com.seltafen.fitness.ui.cell.Cell

class TrainerOtherLinkCell(val name: String?, val link: String?, var isLastItem: Boolean = false) : Cell
