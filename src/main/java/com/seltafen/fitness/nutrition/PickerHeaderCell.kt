/*
 * Carries a header text and a myFood flag that defaults to true.
 */
package com.seltafen.fitness.nutrition

import com.seltafen.fitness.ui.cell.Cell

class PickerHeaderCell(val header:String,val myFood:Boolean=true) : Cell
