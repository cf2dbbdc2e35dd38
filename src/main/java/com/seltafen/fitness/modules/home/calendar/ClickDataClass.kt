/*
 * Event carrying the index and date string of a clicked calendar entry.
 */
package com.seltafen.fitness.modules.home.calendar

import com.seltafen.fitness.support.common.BaseEventClass

data class ClickDataClass(val index: Int, val date: String) : BaseEventClass()
