/*
 * Payload passed to notifyItemChanged that tells a date cell whether it is now selected.
 */
package com.seltafen.fitness.modules.home.calendar.delegates

data class DateSelectionData(val isSelected: Boolean)
