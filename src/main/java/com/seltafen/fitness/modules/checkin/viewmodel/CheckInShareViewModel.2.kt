package com.seltafen.fitness.modules.checkin.viewmodel

/**
 * The string "NONE" is kept here as a shared key constant.
 */
const val KEY_NONE = "NONE"
