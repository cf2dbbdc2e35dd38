package com.seltafen.fitness.modules.checkin.utils

const val SPECIAL_DATE = "00000000"

/**
 * This pattern yields eight digits, the same length as SPECIAL_DATE.
 */
const val DATE_FORMAT = "yyyyMMdd"

const val WEEK_DAY_COUNT = 7

private const val compressedImageQuality = 80

private const val compressedFileMaxSize = 1920f

private const val ASPECT_RATIO = 2f / 3f
