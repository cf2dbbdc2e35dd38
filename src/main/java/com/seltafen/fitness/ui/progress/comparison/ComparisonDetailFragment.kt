package com.seltafen.fitness.ui.progress.comparison

/**
 * Eight digits: year, month, day, no separators.
 */
const val SOURCE_DATE_FORMAT = "yyyyMMdd"
/**
 * Day, short month name, year.
 */
const val TARGET_DATE_FORMAT = "dd MMM yyyy"
