package com.seltafen.fitness.modules.checkin.viewmodel

/**
 * Date key pattern; a date such as 5 March 2024 becomes "20240305", used as the top-level key for
 * measurement uploads and deletes.
 */
const val DATE_FORMAT = "yyyyMMdd"
/**
 * Float division, about 0.667; written as 2 / 3 without the f it would be integer division and
 * yield 0.
 */
const val ASPECT_RATIO = 2 / 3f
