/*
 * Holds an ordered connect-to-trainer section that carries only the showVideoCall flag.
 */
package com.seltafen.fitness.intro

import com.seltafen.fitness.ui.cell.OrderedCell

class IntroConnectCell(order: Int, val showVideoCall: Boolean) : OrderedCell(order)
