package com.seltafen.fitness.modules.home.viewmodel

/**
 * Calendar dots of one plan day page: the day index they were computed for and the dot values.
 */
data class DotDataResource(val index: Int, val dotList: List<Int>)
