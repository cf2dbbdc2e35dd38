/*
 * Labels picker values by their number, except that 10 is shown as 0.
 */
package com.seltafen.fitness.ui.workout

import android.widget.NumberPicker

object OthPickerFormatter : NumberPicker.Formatter {
  override fun format(value: Int): String {
    return if (value == 10) {
      0.toString()
    } else
      value.toString()
  }
}
