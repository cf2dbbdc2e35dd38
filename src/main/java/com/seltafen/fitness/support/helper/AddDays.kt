package com.seltafen.fitness.support.helper

import java.util.Date

/**
 * Same as [Date.addDays], for callers passing the date as an argument.
 */
fun addDays(date: Date, days: Int): Date = date.addDays(days)
