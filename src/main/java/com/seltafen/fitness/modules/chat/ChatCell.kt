/*
 * Marker subtype of Cell that tags chat list items and adds no members.
 */
package com.seltafen.fitness.modules.chat

import com.seltafen.fitness.ui.cell.Cell

interface ChatCell : Cell
