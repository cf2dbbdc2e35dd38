/*
 * Labels picker values by their number, but shows 0 as a blank space and 10 as "0".
 */
package com.seltafen.fitness.ui.workout

import android.widget.NumberPicker

object PickerFormatter : NumberPicker.Formatter {
  override fun format(value: Int): String {
    return if (value == 0) {
      " "
    } else if (value == 10) {
      "0"
    } else
      value.toString()
  }
}
