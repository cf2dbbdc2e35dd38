@file:JvmName("CheckInComparisonViewModelKt")

package com.seltafen.fitness.modules.checkin.viewmodel

/**
 * These keys index the photo map of the before and after sides of a comparison.
 */
const val BEFORE_DATA = "before"
const val AFTER_DATA = "after"
/**
 * Dates are stored as yyyyMMdd and shown like "05 Mar 2024".
 */
const val SOURCE_FORMAT = "yyyyMMdd"
const val TARGET_FORMAT = "dd MMM yyyy"
