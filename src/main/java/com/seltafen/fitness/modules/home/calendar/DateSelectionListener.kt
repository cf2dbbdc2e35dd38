/*
 * Callback that reports a selected date together with its list position.
 */
package com.seltafen.fitness.modules.home.calendar

interface DateSelectionListener {
    fun onDateSelected(index: Int, date: String)
}
